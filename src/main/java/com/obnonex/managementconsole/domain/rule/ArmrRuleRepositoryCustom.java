/*
 * Declares rule lookups narrowed by a filter, plus an unfiltered listing.
 */
package com.obnonex.managementconsole.domain.rule;

import java.util.List;

public interface ArmrRuleRepositoryCustom {

    List<ArmrRuleSummary> findByFilter(RuleFilter filter);

    List<ArmrRuleSummary> findAll();

}
