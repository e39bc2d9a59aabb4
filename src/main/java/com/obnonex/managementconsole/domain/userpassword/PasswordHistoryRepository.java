/*
 * Spring Data JPA repository for PasswordHistory rows; findByUserAccountId returns one page of a
 * user's entries, with size and order taken from the Pageable.
 */
package com.obnonex.managementconsole.domain.userpassword;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PasswordHistoryRepository extends JpaRepository<PasswordHistory, Integer> {
    List<PasswordHistory> findByUserAccountId(Integer userAccountId, Pageable pageable);
}
