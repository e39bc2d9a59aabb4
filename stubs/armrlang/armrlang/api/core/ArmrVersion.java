// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import armrlang.java.InvalidArmrSyntaxError;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A dotted numeric version such as 1.2 or 1.10, compared part by part as numbers. */
public final class ArmrVersion {
    private final int[] parts;

    public ArmrVersion(String text) {
        if (text == null || !text.matches("\\d{1,9}(\\.\\d{1,9})*")) {
            throw new InvalidArmrSyntaxError("Invalid version '" + text + "'");
        }
        parts = Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    public boolean isWithinRange(ArmrVersion min, ArmrVersion max) {
        return Arrays.compare(parts, min.parts) >= 0 && Arrays.compare(parts, max.parts) <= 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArmrVersion version && Arrays.equals(parts, version.parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return Arrays.stream(parts).mapToObj(String::valueOf).collect(Collectors.joining("."));
    }
}
