package com.obnonex.managementconsole.domain.login;

import java.time.ZonedDateTime;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LoginTrackingRepository extends JpaRepository<LoginTracking, Integer> {

    /**
     * Spring Data derives the query from the method name: strictly after the given date, filtered
     * by username in any letter case; the pageable limits and orders the rows.
     */
    List<LoginTracking> findByUsernameIgnoreCaseAndLoginAttemptDateGreaterThan(String username,
                                                                     ZonedDateTime date,
                                                                     Pageable pageable);

}
