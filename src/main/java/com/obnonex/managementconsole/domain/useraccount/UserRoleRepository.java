/*
 * Spring Data JPA repository for UserRole keyed by Integer id; findByNameIgnoreCase finds a role
 * by name regardless of letter case.
 */
package com.obnonex.managementconsole.domain.useraccount;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface UserRoleRepository extends JpaRepository<UserRole, Integer>, JpaSpecificationExecutor<UserRole> {

    Optional<UserRole> findByNameIgnoreCase(String name);
}
