/*
 * Policies are looked up by primary key or by name in any letter case, through Spring Data JPA
 * queries derived from the method names.
 */
package com.obnonex.managementconsole.domain.policy;

import java.util.Optional;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface PolicyRepository extends JpaRepository<Policy, Integer> {

    Optional<Policy> findOneByNameIgnoreCase(String name);

    /**
     * Fetches the policy by id, with the attributes of entity graph policyWithRulesFile loaded in
     * the same query.
     */
    @EntityGraph(value = "policyWithRulesFile", type = EntityGraph.EntityGraphType.LOAD)
    @Query(value = "SELECT p FROM Policy p WHERE p.id = ?1")
    Optional<Policy> findByIdWithRulesFile(Integer id);
}
