// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import java.util.Locale;

/** Ascending order: callers sort by it. */
public enum ArmrSeverity {
    UNKNOWN, LOW, MEDIUM, HIGH, VERY_HIGH;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ArmrSeverity fromConstant(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
