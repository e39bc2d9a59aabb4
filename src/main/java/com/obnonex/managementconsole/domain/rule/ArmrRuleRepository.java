/*
 * Spring Data JPA repository for rule summaries. Its derived queries skip rules flagged deleted,
 * some also require enabled, and they look up by mod or by id.
 */
package com.obnonex.managementconsole.domain.rule;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ArmrRuleRepository extends JpaRepository<ArmrRuleSummary, Integer>
{


    List<ArmrRuleSummary> findAllByModIdAndDeletedFalse(Integer modId);

    Optional<ArmrRuleSummary> findByIdAndDeletedFalse(Integer ruleId);

    List<ArmrRuleSummary> findAllByModIdAndDeletedFalseAndEnabledTrue(Integer modId);


    /**
     * Ids that are unknown, deleted or disabled are simply absent from the result.
     */
    List<ArmrRuleSummary> findAllByIdInAndDeletedFalseAndEnabledTrue(Set<Integer> ruleIds);

}
