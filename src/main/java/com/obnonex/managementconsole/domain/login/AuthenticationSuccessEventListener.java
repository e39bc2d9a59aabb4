/*
 * Records successful authentications as login-tracking entries with the client IP of the current
 * request, except when the authenticated principal is an agent account, whose logins are not
 * tracked.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.util.IpAddressResolver;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationSuccessEventListener
        implements ApplicationListener<AuthenticationSuccessEvent> {

    @Autowired
    private LoginTrackingService loginTrackingService;

    @Autowired
    private IpAddressResolver ipAddressResolver;

    @Autowired
    private HttpServletRequest request;

    @Override
    public void onApplicationEvent(final AuthenticationSuccessEvent e) {
        // Agent successes return early, so they never add a success row, and success rows are what
        // BruteForceProtectionService treats as breaking a lockout streak.
        if (isAgentAuthenticationSuccess(e.getAuthentication().getPrincipal())) {
            return;
        }

        loginTrackingService.logAuthenticationSuccess(
                e.getAuthentication().getName(), ipAddressResolver.resolveIpAddress(request));
    }

    private boolean isAgentAuthenticationSuccess(Object principal) {
        // Principals that are not UserAccount instances count as non-agents and are tracked.
        return principal instanceof UserAccount userAccount && userAccount.isAgent();
    }
}
