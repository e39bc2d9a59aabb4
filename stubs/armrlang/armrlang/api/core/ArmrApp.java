// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import armrlang.api.ArmrString;
import armrlang.java.InvalidArmrAppException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** One app: name, required language version, metadata and its rules in order. toString() prints its text. */
public class ArmrApp {
    private final ArmrString name;
    private final ArmrVersion version;
    private final Map<String, String> metadata;
    private final List<ArmrRule> rules;

    public ArmrApp(ArmrString name, ArmrVersion version, Map<String, String> metadata, List<ArmrRule> rules) {
        this.name = ArmrRule.checkedName(name, "An app");
        if (version == null) {
            throw new InvalidArmrAppException("The app '" + name + "' needs a required version");
        }
        this.version = version;
        this.metadata = ArmrRule.checkedMetadata(metadata);
        this.rules = List.copyOf(rules);
        final Set<ArmrString> ruleNames = new HashSet<>();
        for (final ArmrRule rule : this.rules) {
            if (!ruleNames.add(rule.getRuleName())) {
                throw new InvalidArmrAppException("The app '" + name + "' has two rules named '" + rule.getRuleName() + "'");
            }
        }
    }

    public ArmrString getAppName() {
        return name;
    }

    public ArmrVersion getRequiredVersion() {
        return version;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public ArmrRuleIterator getRuleIterator() {
        return new ArmrRuleIterator(rules);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArmrApp app && name.equals(app.name) && version.equals(app.version)
                && metadata.equals(app.metadata) && rules.equals(app.rules);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version, metadata, rules);
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder("app ").append(ArmrRule.quote(name.value())).append(" version ").append(version);
        ArmrRule.appendMetadata(out, "\n  ", metadata);
        rules.forEach(rule -> out.append('\n').append(rule));
        return out.append("\nend").toString();
    }
}
