/*
 * Saves every login attempt as a LoginTracking row marked success or failure. It also reads back a
 * user's recent attempts within a time window, newest first.
 */
package com.obnonex.managementconsole.domain.login;

import java.time.ZonedDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
class LoginTrackingService {

    private static final String SORT_PROPERTY = "loginAttemptDate";

    @Autowired
    private LoginTrackingRepository loginTrackingRepository;

    void logAuthenticationFailure(String username, String ipAddress) {
        loginTrackingRepository.save(new LoginTracking(username, ipAddress, false));
    }

    void logAuthenticationSuccess(String username, String ipAddress) {
        loginTrackingRepository.save(new LoginTracking(username, ipAddress, true));
    }

    /**
     * With count 5 and intervalInMinutes 15, this returns up to five attempts newer than 15
     * minutes ago, sorted by loginAttemptDate descending. PageRequest.of rejects a count below 1.
     */
    List<LoginTracking> findRecentLoginAttempts(String username, int count, int intervalInMinutes) {
        return loginTrackingRepository.findByUsernameIgnoreCaseAndLoginAttemptDateGreaterThan(
                username,
                ZonedDateTime.now().minusMinutes(intervalInMinutes),
                PageRequest.of(0, count, Sort.by(Sort.Direction.DESC, SORT_PROPERTY))
        );
    }

}
