/*
 * Turns each login rejection into a thrown Spring Security exception; apart from the lockout case,
 * it first publishes an authentication failure event carrying the username so the failure listener
 * records the attempt.
 */
package com.obnonex.managementconsole.domain.login;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
class InvalidLoginHandler {

    @Autowired private AuthenticationEventPublisher authenticationEventPublisher;

    /**
     * Throws without publishing an event, so rejected attempts on a locked account add no tracking
     * rows.
     */
    void accountLocked(String username) {
        throw new LockedException(String.format("Username '%s' account locked.", username));
    }

    void unknownUser(String username) {
        generateAuthenticationFailure(
                username, new UsernameNotFoundException(
                        String.format("Username '%s' doesn't exist.", username)));
    }

    void disabledUser(String username) {
        generateAuthenticationFailure(
                username, new DisabledException(
                        String.format("Account for '%s' is disabled.", username)));
    }

    /**
     * Reuses DisabledException, so callers see the same exception type as for a disabled account.
     */
    void invalidAuthenticationType(String username) {
        generateAuthenticationFailure(
                username, new DisabledException(
                        String.format("Invalid account type for user: %s", username)));
    }

    /**
     * Used when a database account has no stored password yet.
     */
    public void invalidPassword(String username) {
        generateAuthenticationFailure(
                username, new BadCredentialsException(
                        String.format("User '%s' attempting to login before setting a password.", username)));
    }

    private void generateAuthenticationFailure(String username, AuthenticationException authException) {
        // The token has no credentials; only its name, the username, is read by the failure
        // listener.
        authenticationEventPublisher.publishAuthenticationFailure(authException,
                new UsernamePasswordAuthenticationToken(username, null));

        // The throw is what ends the login flow in LoginService after each call.
        throw authException;
    }
}
