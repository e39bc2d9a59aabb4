/*
 * Wraps newly created mods into a response that pairs each mod with its rule set, serialized under
 * the Restricted JSON view.
 */
package com.obnonex.managementconsole.domain.mod;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import java.util.List;
import java.util.Set;

@JsonView(Views.Restricted.class)
public class CreateModsResponse {
    private final List<CreatedMods> mods;

    public CreateModsResponse(final List<ArmrMod> createdMods) {
        // The list is built once, when the response is constructed, and toList makes it
        // unmodifiable.
        this.mods = createdMods.stream().map(mod -> new CreatedMods(mod, mod.getRules())).toList();
    }

    public List<CreatedMods> getMods() {
        return mods;
    }

    /**
     * The nested class carries the same view as its outer class, so its getters appear in the
     * Restricted output.
     */
    @JsonView(Views.Restricted.class)
    class CreatedMods {
        private final ArmrMod mod;
        private final Set<ArmrRuleSummary> rules;

        public CreatedMods(final ArmrMod mod, final Set<ArmrRuleSummary> rules) {
            this.mod = mod;
            this.rules = rules;
        }

        public ArmrMod getMod() { return mod; }

        public Set<ArmrRuleSummary> getRules() { return rules; }
    }
}
