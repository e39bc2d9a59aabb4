/*
 * Holds a policy and the ids of its updated rules, storing both as given. The set is not copied,
 * so the caller and this object share it.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.policy.Policy;

import java.util.Set;

public class PolicyRulesUpdatedNotification {
    private final Policy policy;

    private final Set<Integer> ruleIds;

    public PolicyRulesUpdatedNotification(Policy policy, Set<Integer> ruleIds) {
        this.policy = policy;
        this.ruleIds = ruleIds;
    }

    public Policy getPolicy() {
        return policy;
    }

    public Set<Integer> getRuleIds() {
        return ruleIds;
    }
}
