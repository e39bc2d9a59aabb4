/*
 * Spring Data finders for mods, with queries derived from the method names. Three of the four skip
 * soft-deleted rows, while findAllByIdInAndPolicyAndEnabledTrue checks only enabled and policy.
 */
package com.obnonex.managementconsole.domain.mod;

import com.obnonex.managementconsole.domain.policy.Policy;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ArmrModRepository extends JpaRepository<ArmrMod, Integer> {

    Optional<ArmrMod> findOneByNameIgnoreCaseAndDeletedFalseAndPolicyIdEquals(String name, int policyId);

    List<ArmrMod> findAllByIdInAndPolicyAndEnabledTrue(Set<Integer> modIds, Policy policy);

    List<ArmrMod> findAllByPolicyIdAndEnabledTrueAndDeletedFalse(int policyId);

    List<ArmrMod> findAllByPolicyIdAndDeletedFalse(int policyId);

}
