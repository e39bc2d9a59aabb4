/*
 * Spring Data derives each query from its method name. The InstanceIdIsNull methods return only
 * non-agent accounts, while the case-insensitive username and e-mail lookups match agents too.
 */
package com.obnonex.managementconsole.domain.useraccount;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * User accounts of people and of agents; agent accounts carry an instanceId.
 */
public interface UserAccountRepository extends JpaRepository<UserAccount, Integer> {

    Optional<UserAccount> findByIdAndDeletedFalseAndInstanceIdIsNull(Integer id);

    List<UserAccount> findAllByDeletedFalseAndInstanceIdIsNull();

    /**
     * Joins through teamRoles to the team's id.
     */
    List<UserAccount> findUserAccountsByTeamRolesTeamIdAndDeletedFalseAndInstanceIdIsNull(Integer teamId);

    Optional<UserAccount> findByUsernameIgnoreCaseAndDeletedFalse(String username);

    Optional<UserAccount> findByEmailIgnoreCaseAndDeletedFalse(String email);
}
