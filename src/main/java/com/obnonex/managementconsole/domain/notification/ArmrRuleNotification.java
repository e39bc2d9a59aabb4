/*
 * Payload for a single rule summary together with a mod id. modId is a boxed Integer, so the
 * constructor accepts null.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

public class ArmrRuleNotification {

    private final ArmrRuleSummary rule;
    private final Integer modId;

    public ArmrRuleNotification(ArmrRuleSummary rule, Integer modId) {
        this.rule = rule;
        this.modId = modId;
    }

    public ArmrRuleSummary getRule() {
        return rule;
    }

    public Integer getModId() {
        return modId;
    }
}
