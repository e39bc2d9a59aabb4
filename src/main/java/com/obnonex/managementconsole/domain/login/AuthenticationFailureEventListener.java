/*
 * Records every authentication failure Spring publishes as a login-tracking entry, pairing the
 * username from the failed authentication with the client IP resolved from the current request.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.util.IpAddressResolver;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationFailureEventListener
        implements ApplicationListener<AbstractAuthenticationFailureEvent> {

    @Autowired
    private LoginTrackingService loginTrackingService;

    @Autowired
    private IpAddressResolver ipAddressResolver;

    /**
     * Injected as a proxy that resolves to the request being handled on the calling thread, so the
     * IP belongs to the failed login.
     */
    @Autowired
    private HttpServletRequest request;

    @Override
    public void onApplicationEvent(final AbstractAuthenticationFailureEvent e) {
        loginTrackingService.logAuthenticationFailure(e.getAuthentication().getName(),
                ipAddressResolver.resolveIpAddress(request));
    }
}
