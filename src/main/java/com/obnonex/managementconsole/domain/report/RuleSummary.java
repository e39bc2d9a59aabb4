/*
 * Holds a rule total and per-rule-type counts kept in insertion order. The total is set on its own
 * and is not derived from the map.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuleSummary {

    /**
     * A single shared instance that add and setTotalRules can still change.
     */
    public static final RuleSummary EMPTY = new RuleSummary();

    private long totalRules = 0L;
    private Map<RulesWizardType, Long> ruleTypeCounts = new LinkedHashMap<>();

    /**
     * Adding a type again replaces its earlier count instead of summing.
     */
    public void add(RulesWizardType ruleType, long count) {
        this.ruleTypeCounts.put(ruleType, count);
    }

    public long getTotalRules() {
        return this.totalRules;
    }

    public void setTotalRules(long totalRules) {
        this.totalRules = totalRules;
    }

    public Map<RulesWizardType, Long> getCounts() {
        return this.ruleTypeCounts;
    }

}
