/*
 * Pairs a policy with a list of ArmrModNotification entries for the mods created under it. Both
 * are kept as passed, and the list is shared with the caller rather than copied.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.policy.Policy;

import java.util.List;

public class PolicyModsCreatedNotification {
    private final Policy policy;

    private final List<ArmrModNotification> mods;

    public PolicyModsCreatedNotification(Policy policy, List<ArmrModNotification> mods) {
        this.policy = policy;
        this.mods = mods;
    }

    public Policy getPolicy() {
        return policy;
    }

    public List<ArmrModNotification> getMods() {
        return mods;
    }
}
