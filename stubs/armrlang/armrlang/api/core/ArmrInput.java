// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import armrlang.java.InvalidArmrAppException;

/** Where an HTTP rule reads its input; a null name means every input of that source. */
public record ArmrInput(Source source, String name) {
    public enum Source { QUERY, HEADER, COOKIE, BODY }

    public ArmrInput {
        if (source == null) {
            throw new InvalidArmrAppException("An input needs a source");
        }
    }
}
