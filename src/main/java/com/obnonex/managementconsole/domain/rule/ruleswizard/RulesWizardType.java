package com.obnonex.managementconsole.domain.rule.ruleswizard;

import armrlang.api.core.ArmrActionableRule;
import armrlang.api.core.ArmrRule;

/**
 * Kinds of rule, one for each ARMR rule type, so every uploaded rule has a kind. The wizard builds
 * and edits HTTP rules; patch rules are uploaded only, so PATCH has no request class.
 */
public enum RulesWizardType {
    HTTP(HttpRulesWizardRequest.class),
    PATCH(null);

    private final Class<? extends BaseRulesWizardRequest> requestClass;

    RulesWizardType(Class<? extends BaseRulesWizardRequest> requestClass) {
        this.requestClass = requestClass;
    }

    public Class<? extends BaseRulesWizardRequest> getRequestClass() {
        if (requestClass == null) {
            throw new IllegalArgumentException(String.format("The rules wizard does not make %s rules.", this));
        }
        return requestClass;
    }

    public static RulesWizardType getRulesWizardTypeByArmrRule(ArmrRule rule) {
        return valueOf(rule.getRuleType().name());
    }

    /**
     * The inverse of buildRule: the request that the wizard would send to make this rule.
     */
    public static BaseRulesWizardRequest createRequestFromArmrRule(ArmrRule rule) {
        return switch (getRulesWizardTypeByArmrRule(rule)) {
            case HTTP -> new HttpRulesWizardRequest((ArmrActionableRule) rule);
            case PATCH -> throw new IllegalArgumentException(String.format("The rules wizard does not edit %s rules.", PATCH));
        };
    }

    /**
     * Position in reports: declaration order.
     */
    public int getSortOrder() {
        return ordinal();
    }
}
