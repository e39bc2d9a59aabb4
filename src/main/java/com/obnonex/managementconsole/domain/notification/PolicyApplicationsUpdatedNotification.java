/*
 * Carries a policy together with the ids of applications whose link to it changed. The set is
 * stored by reference, not copied, so later changes to it show through getApplicationIds.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.policy.Policy;

import java.util.Set;

public class PolicyApplicationsUpdatedNotification {
    private final Policy policy;

    private final Set<Integer> applicationIds;

    public PolicyApplicationsUpdatedNotification(Policy policy, Set<Integer> applicationIds) {
        this.policy = policy;
        this.applicationIds = applicationIds;
    }

    public Policy getPolicy() {
        return policy;
    }

    public Set<Integer> getApplicationIds() {
        return applicationIds;
    }
}
