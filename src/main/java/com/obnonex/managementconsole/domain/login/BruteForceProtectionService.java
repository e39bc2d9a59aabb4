/*
 * Decides whether a username is locked out and lifts a lockout, both from the recent login
 * attempts LoginTrackingService returns for the protection's attempt limit and lockout duration;
 * nothing happens when protection is disabled.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.systemsetting.LoginProtection;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BruteForceProtectionService {

    @Autowired
    private LoginTrackingService loginTrackingService;

    public boolean isAccountLocked(String username, LoginProtection loginProtection) {
        if (!loginProtection.isEnabled()) {
            return false;
        }

        final List<LoginTracking> loginAttempts = loginTrackingService.findRecentLoginAttempts(
                username, loginProtection.getMaxAttempts(), loginProtection.getLockoutDuration());

        if (loginAttempts.size() < loginProtection.getMaxAttempts()) {
            return false;
        }

        // Locked only if the attempts reach the limit and all are plain failures: with a limit of
        // 3, three failures lock, while any success or ignored row among them gives false.
        return loginAttempts.stream().noneMatch(login -> login.isSuccess() || login.isIgnored());
    }

    public void unlockAccount(String username, LoginProtection loginProtection) {
        if (!loginProtection.isEnabled()) {
            return;
        }

        final List<LoginTracking> loginAttempts = loginTrackingService.findRecentLoginAttempts(
                username, loginProtection.getMaxAttempts(), loginProtection.getLockoutDuration());

        // Ignored rows no longer count toward a lockout; no save is called here.
        loginAttempts.forEach(login -> login.setIgnored(true));
    }
}
