// Stands in for the outside rule-language library armrlang.
package armrlang.api.http.matchers;

import armrlang.java.InvalidArmrAppException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** How an HTTP rule matches its input against the pattern. */
public record ArmrPatternMatcher(Kind kind, String pattern) {
    public enum Kind { EQUALS, CONTAINS, REGEX }

    public ArmrPatternMatcher {
        if (kind == null || pattern == null) {
            throw new InvalidArmrAppException("A matcher needs a kind and a pattern");
        }
        if (kind == Kind.REGEX) {
            try {
                Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                throw new InvalidArmrAppException("Invalid regex: " + e.getDescription());
            }
        }
    }
}
