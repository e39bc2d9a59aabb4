// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import java.util.Locale;

/** PATCH: a fix for a known flaw, no action. HTTP: an HTTP injection check, an actionable rule. */
public enum ArmrRuleType {
    PATCH, HTTP;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
