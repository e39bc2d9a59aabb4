package com.obnonex.managementconsole.domain.rule.ruleswizard;

/**
 * Kinds of rule that the rules wizard builds and edits. Patch rules are uploaded only, never built
 * by the wizard, so they have no kind here.
 */
public enum RulesWizardType {
    HTTP;

    /**
     * Position in reports: declaration order.
     */
    public int getSortOrder() {
        return ordinal();
    }
}
