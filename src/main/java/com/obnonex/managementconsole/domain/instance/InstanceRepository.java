/*
 * Provides data access for Instance: Spring Data supplies CRUD and Specification queries, while
 * the declared JPQL methods load one instance, or all instances on a platform, together with the
 * associations a named entity graph lists. A bulk update marks every instance whose application
 * uses a given policy as RULES_UPDATE_PENDING; as a bulk JPQL update it bypasses the persistence
 * context, so instances already loaded keep their old status until reloaded.
 */
package com.obnonex.managementconsole.domain.instance;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface InstanceRepository extends JpaRepository<Instance, Integer>, JpaSpecificationExecutor<Instance>, InstanceRepositoryCustom {

    // *****************************************************************************************************************
    // Entity graph methods
    // *****************************************************************************************************************

    @EntityGraph(value = "instanceWithContainerAndPlatform", type = EntityGraph.EntityGraphType.LOAD)
    @Query(value = "SELECT n FROM Instance n WHERE n.id = ?1")
    Optional<Instance> findByIdWithContainerAndPlatform(Integer id);

    /**
     * LOAD fetches the graph's attributes eagerly, here application as well as container and
     * platform, and keeps the mapped fetch type for every other attribute.
     */
    @EntityGraph(value = "instanceWithContainerAndPlatformAndApplication", type = EntityGraph.EntityGraphType.LOAD)
    @Query(value = "SELECT n FROM Instance n WHERE n.id = ?1")
    Optional<Instance> findByIdWithContainerAndPlatformAndApplication(Integer id);

    /**
     * FETCH loads the application, its policy and the policy's rules file eagerly and treats
     * attributes outside the graph as lazy.
     */
    @EntityGraph(value = "instanceWithApplicationAndPolicyAndRulesFile", type = EntityGraph.EntityGraphType.FETCH)
    @Query(value = "SELECT n FROM Instance n WHERE n.id = ?1")
    Optional<Instance> findByIdWithApplicationAndPolicyAndRulesFile(Integer id);

    @EntityGraph(value = "instanceWithApplicationAndTeam", type = EntityGraph.EntityGraphType.FETCH)
    @Query(value = "SELECT n FROM Instance n WHERE n.id = ?1")
    Optional<Instance> findByIdWithApplicationAndTeam(Integer id);

    // *****************************************************************************************************************
    // Custom query methods
    // *****************************************************************************************************************

    @Modifying
    @Query(value = "UPDATE Instance n SET n.status = com.obnonex.managementconsole.domain.instance.InstanceStatus.RULES_UPDATE_PENDING " +
            "WHERE n.application IN (SELECT a from Application a where a.policy.id = ?1)")
    void updatePolicyApplicationInstancesAsRequiringRulesUpdate(Integer policyId);

    /**
     * Returns ApplicationInstance projections rather than entities; the path n.application.id is
     * an inner join, so instances without an application never appear.
     */
    @Query(value = "SELECT NEW com.obnonex.managementconsole.domain.instance.ApplicationInstance(n.application.id, n.id, n.status, n.lastStatusCallDate) FROM Instance n WHERE n.application.id IN ?1")
    List<ApplicationInstance> findByApplicationIds(List<Integer> applicationIds);

    @EntityGraph(value = "instanceWithContainerAndPlatform", type = EntityGraph.EntityGraphType.LOAD)
    @Query(value = "SELECT n FROM Instance n WHERE n.container.platform.id = ?1")
    List<Instance> findByPlatformIdWithContainerAndPlatform(Integer platformId);

}
