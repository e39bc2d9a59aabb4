/*
 * Per-instance row of a CVE report, holding the instance id and alias, its policy if it has one,
 * and the mod whose rule patches the CVE. The report service builds one row for each CVE and
 * instance, and adds the policy and mod through withPolicy and withMod.
 */
package com.obnonex.managementconsole.domain.integration.cvereport;

import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.policy.Policy;

public class InstancePatchSummary {
    private final Integer instanceId;
    private final String instanceName;
    private Integer policyId;
    private String policyName;

    private Integer modId;
    private String modName;

    /**
     * Becomes true only in withMod and is never reset, so any patch found marks the instance as
     * patched.
     */
    private boolean isPatched = false;

    public InstancePatchSummary(Instance instance) {
        this.instanceId = instance.getId();
        this.instanceName = instance.getAlias();
    }

    public void withPolicy(Policy policy) {
        this.policyId = policy.getId();
        this.policyName = policy.getName();
    }

    /**
     * A later call replaces the mod id and name set by an earlier one.
     */
    public void withMod(ArmrMod mod) {
        this.modId = mod.getId();
        this.modName = mod.getName();
        this.isPatched = true;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Integer getPolicyId() {
        return policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public Integer getModId() {
        return modId;
    }

    public String getModName() {
        return modName;
    }

    public boolean isPatched() {
        return isPatched;
    }
}
