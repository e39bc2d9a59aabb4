/*
 * Builds an InstanceSummary for one instance id by following the chain from instance to
 * application, then policy, then enabled and undeleted mods and their enabled and undeleted rules.
 * Each missing link ends the walk early and returns what has been filled so far. A summary may
 * therefore have no application, an application without a policy, or a policy without mods. The
 * CVE report service calls it once per instance on a platform.
 */
package com.obnonex.managementconsole.domain.integration;

import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.mod.ArmrModRepository;
import com.obnonex.managementconsole.domain.rule.ArmrRuleRepository;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstanceSummaryService {

    @Autowired
    protected InstanceRepository instanceRepository;
    @Autowired
    protected ArmrModRepository armrModRepository;
    @Autowired
    protected ArmrRuleRepository armrRuleRepository;

    public InstanceSummary loadInstanceSummary(int instanceId) {
        // Optional.get throws NoSuchElementException when no instance has this id.
        Instance instance = instanceRepository.findByIdWithApplicationAndPolicyAndRulesFile(instanceId).get();
        InstanceSummary instanceSummary = new InstanceSummary(instance);

        if (instance.getApplication() == null) {
            return instanceSummary;
        }
        instanceSummary.setApplication(instance.getApplication());

        if (instance.getApplication().getPolicy() == null) {
            return instanceSummary;
        }
        instanceSummary.setPolicy(instance.getApplication().getPolicy());

        // Get Enabled Mods
        List<ArmrMod> mods = armrModRepository
                .findAllByPolicyIdAndEnabledTrueAndDeletedFalse(instance.getApplication().getPolicy().getId());
        if (mods.size() == 0) {
            return instanceSummary;
        }
        // Get Enabled Rules for Enabled Mods
        Map<ArmrMod, List<ArmrRuleSummary>> modsMap = new HashMap<>();
        for (ArmrMod mod : mods) {
            // Runs one rule query per mod; a mod with no matching rules still gets an entry with
            // an empty list, so containsMods reports true.
            List<ArmrRuleSummary> rules = armrRuleRepository
                    .findAllByModIdAndDeletedFalseAndEnabledTrue(mod.getId());
            modsMap.put(mod, rules);
        }
        instanceSummary.setModsRuleMap(modsMap);
        return instanceSummary;
    }
}
