// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import java.util.Locale;

/** What an agent does when an actionable rule matches: stop the request, or only report it. */
public enum ArmrActionType {
    BLOCK, LOG;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ArmrActionType fromConstant(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
