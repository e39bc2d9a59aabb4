/*
 * Holds one instance together with what was found for it: its application and policy, each absent
 * until set, and a map from each mod to its rule summaries, which is empty until set. The summary
 * service fills it in steps, and the CVE report reads it through the presence checks to see how
 * far the data goes.
 */
package com.obnonex.managementconsole.domain.integration;

import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class InstanceSummary {
    private final Instance instance;
    private Optional<Application> application = Optional.empty();
    private Optional<Policy> policy = Optional.empty();
    /**
     * Starts as the immutable empty map; setModsRuleMap replaces it by reference, and
     * getModsRuleMap returns that same map.
     */
    private Map<ArmrMod, List<ArmrRuleSummary>> modRulesMap = Collections.emptyMap();

    public InstanceSummary(Instance instance) {
        this.instance = instance;
    }

    public Instance getInstance() {
        return instance;
    }

    public boolean isPolicyPresent() {
        return policy.isPresent();
    }

    public Optional<Policy> getPolicy() {
        return policy;
    }

    public boolean isApplicationPresent() {
        return application.isPresent();
    }

    public Optional<Application> getApplication() {
        return application;
    }

    /**
     * Optional.of throws NullPointerException on null, so the summary service checks for null
     * before calling either setter.
     */
    public void setApplication(Application application) {
        this.application = Optional.of(application);
    }

    public void setPolicy(Policy policy) {
        this.policy = Optional.of(policy);
    }

    public void setModsRuleMap(Map<ArmrMod, List<ArmrRuleSummary>> modRulesMap) {
        this.modRulesMap = modRulesMap;
    }

    /**
     * True when the map has any key, even if every rule list in it is empty.
     */
    public boolean containsMods() {
        return modRulesMap.size() > 0;
    }

    public Map<ArmrMod, List<ArmrRuleSummary>> getModsRuleMap() {
        return modRulesMap;
    }
}
