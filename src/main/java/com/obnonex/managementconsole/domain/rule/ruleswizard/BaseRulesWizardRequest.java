package com.obnonex.managementconsole.domain.rule.ruleswizard;

import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrVersion;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.obnonex.managementconsole.domain.BaseRequest;

import java.util.Optional;

/**
 * Body of the rules wizard calls and answer of loading a rule to edit: the rule's name, the mod it
 * goes into (a new mod when absent) and the ARMR version that mod then requires. Each wizard type
 * adds the fields of its rule.
 */
public abstract class BaseRulesWizardRequest extends BaseRequest {

    private String name;

    private Integer modId;

    private Integer ruleId;

    private Integer policyId;

    private ArmrVersion version;

    public abstract RulesWizardType getRuleType();

    /**
     * Builds the rule from this request under the given rule name.
     */
    public abstract ArmrRule buildRule(String ruleName);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Optional<Integer> getModId() {
        return Optional.ofNullable(modId);
    }

    public void setModId(Integer modId) {
        this.modId = modId;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public Integer getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Integer policyId) {
        this.policyId = policyId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public ArmrVersion getVersion() {
        return version;
    }

    public void setVersion(ArmrVersion version) {
        this.version = version;
    }
}
