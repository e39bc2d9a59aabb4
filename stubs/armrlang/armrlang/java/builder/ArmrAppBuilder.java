// Stands in for the outside rule-language library armrlang.
package armrlang.java.builder;

import armrlang.api.ArmrString;
import armrlang.api.core.ArmrApp;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArmrAppBuilder {
    private ArmrString name;
    private ArmrVersion version;
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private final List<ArmrRule> rules = new ArrayList<>();

    public ArmrAppBuilder addAppName(ArmrString name) {
        this.name = name;
        return this;
    }

    public ArmrAppBuilder addRequiredLanguageVersion(ArmrVersion version) {
        this.version = version;
        return this;
    }

    public ArmrAppBuilder addMetadata(Map<String, String> metadata) {
        this.metadata.putAll(metadata);
        return this;
    }

    public ArmrAppBuilder addRules(ArmrRule... rules) {
        this.rules.addAll(Arrays.asList(rules));
        return this;
    }

    /** Throws InvalidArmrAppException when a part is missing or two rules share a name. */
    public ArmrApp createArmrObject() {
        return new ArmrApp(name, version, metadata, rules);
    }
}
