/*
 * Payload tying one ArmrMod to a set of ArmrRuleSummary entries. The set is stored by reference
 * and exposed unchanged.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import java.util.Set;

public class ArmrModNotification {
    private final ArmrMod mod;
    private final Set<ArmrRuleSummary> rules;

    public ArmrModNotification(ArmrMod mod, Set<ArmrRuleSummary> rules) {
        this.mod = mod;
        this.rules = rules;
    }

    public ArmrMod getMod() {
        return mod;
    }

    public Set<ArmrRuleSummary> getRules() {
        return rules;
    }
}
