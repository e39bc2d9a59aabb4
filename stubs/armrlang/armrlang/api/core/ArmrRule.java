// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import armrlang.api.ArmrString;
import armrlang.java.InvalidArmrAppException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A rule without action: the patch kind. Printed as its lines of the app text. */
public class ArmrRule {
    private final ArmrString name;
    private final Map<String, String> metadata;

    public ArmrRule(ArmrString name, Map<String, String> metadata) {
        this.name = checkedName(name, "A rule");
        this.metadata = checkedMetadata(metadata);
    }

    public ArmrString getRuleName() {
        return name;
    }

    public ArmrRuleType getRuleType() {
        return ArmrRuleType.PATCH;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /** The values that make two rules of one class equal. */
    protected List<Object> fields() {
        return List.of(name, metadata);
    }

    /** Appends the rest of the rule line and the lines of the rule's own kind. */
    protected void appendBody(StringBuilder out) {
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((ArmrRule) other).fields().equals(fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("  rule ").append(quote(name.value()))
                .append(" type ").append(getRuleType().getName());
        appendBody(out);
        appendMetadata(out, "\n    ", metadata);
        return out.toString();
    }

    static ArmrString checkedName(ArmrString name, String owner) {
        if (name == null || name.value() == null || name.value().isEmpty()) {
            throw new InvalidArmrAppException(owner + " needs a name");
        }
        return name;
    }

    static Map<String, String> checkedMetadata(Map<String, String> metadata) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(metadata == null ? Map.of() : metadata));
    }

    static void appendMetadata(StringBuilder out, String lineStart, Map<String, String> metadata) {
        metadata.forEach((key, value) -> out.append(lineStart).append("meta ").append(key).append(' ').append(quote(value)));
    }

    static String word(Enum<?> constant) {
        return constant.name().toLowerCase(Locale.ROOT);
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }
}
