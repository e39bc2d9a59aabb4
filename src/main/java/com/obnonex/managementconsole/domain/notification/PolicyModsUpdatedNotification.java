/*
 * Holds a policy and the ids of its updated mods. The id set is kept by reference, so a caller
 * that changes it afterwards also changes what getModIds returns.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.policy.Policy;

import java.util.Set;

public class PolicyModsUpdatedNotification {
    private final Policy policy;

    private final Set<Integer> modIds;

    public PolicyModsUpdatedNotification(Policy policy, Set<Integer> modIds) {
        this.policy = policy;
        this.modIds = modIds;
    }

    public Policy getPolicy() {
        return policy;
    }

    public Set<Integer> getModIds() {
        return modIds;
    }
}
