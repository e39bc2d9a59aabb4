/*
 * Carries the fields of an HTTP actionable rule in both directions between the wizard and a rule.
 * The public constructor and setters fill a request from a wizard call. The package constructor
 * copies the fields out of an existing ArmrActionableRule, and
 * RulesWizardType.createRequestFromArmrRule uses it for editing. buildRule puts the same fields
 * back together into a new ArmrActionableRule under the name it is given.
 */
package com.obnonex.managementconsole.domain.rule.ruleswizard;

import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrActionableRule;
import armrlang.api.core.ArmrInput;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrSeverity;
import armrlang.api.http.ArmrHttpInjectionType;
import armrlang.api.http.matchers.ArmrPatternMatcher;
import armrlang.java.ArmrPrimitives;

import java.util.Map;

/**
 * Wizard request of an HTTP rule: what the agent does on a match and how severe it is, the
 * injection looked for, the input read and how it is matched. Metadata is carried so that editing
 * an uploaded rule keeps it.
 */
public class HttpRulesWizardRequest extends BaseRulesWizardRequest {

    private ArmrActionType actionType;

    private ArmrSeverity severity;

    private ArmrHttpInjectionType injectionType;

    private ArmrInput input;

    private ArmrPatternMatcher matcher;

    private Map<String, String> metadata;

    /**
     * Every field starts null until the setters fill it.
     */
    public HttpRulesWizardRequest() {
    }

    /**
     * Only package code can build a request from a rule; action type and severity are read from
     * the rule's action.
     */
    HttpRulesWizardRequest(ArmrActionableRule rule) {
        // Only the name is taken from the rule; mod, rule, policy and version stay null here.
        setName(rule.getRuleName().toString());
        actionType = rule.getAction().getActionType();
        severity = rule.getAction().getSeverity();
        injectionType = rule.getInjectionType();
        input = rule.getInput();
        matcher = rule.getMatcher();
        metadata = rule.getMetadata();
    }

    @Override
    public RulesWizardType getRuleType() {
        return RulesWizardType.HTTP;
    }

    @Override
    public ArmrRule buildRule(String ruleName) {
        // The ruleName argument is used instead of getName(), and the other fields are passed as
        // they are, including any that are null.
        return new ArmrActionableRule(ArmrPrimitives.newArmrString(ruleName), metadata, actionType, severity, injectionType, input, matcher);
    }

    public ArmrActionType getActionType() {
        return actionType;
    }

    public void setActionType(ArmrActionType actionType) {
        this.actionType = actionType;
    }

    public ArmrSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(ArmrSeverity severity) {
        this.severity = severity;
    }

    public ArmrHttpInjectionType getInjectionType() {
        return injectionType;
    }

    public void setInjectionType(ArmrHttpInjectionType injectionType) {
        this.injectionType = injectionType;
    }

    public ArmrInput getInput() {
        return input;
    }

    public void setInput(ArmrInput input) {
        this.input = input;
    }

    public ArmrPatternMatcher getMatcher() {
        return matcher;
    }

    public void setMatcher(ArmrPatternMatcher matcher) {
        this.matcher = matcher;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
