/*
 * Verifies an LDAP user's password by binding to the directory with the account's DN and the given
 * password; the context serves only as proof of a successful bind and is closed right away.
 * Failures publish an authentication failure event and are rethrown as Spring Security exceptions.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import javax.naming.directory.DirContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.CommunicationException;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Service;

@Service
public class LdapLoginHandler {

    @Autowired private AuthenticationEventPublisher authenticationEventPublisher;

    @Autowired(required = false)
    private LdapContextSource ldapContextSource;

    public void login(UserAccount user, String password) {
        DirContext ctx = null;

        try {
            ctx = ldapContextSource.getContext(user.getUserDn(), password);

        } catch (CommunicationException commEx) {
            // Connection problems become AuthenticationServiceException rather than bad
            // credentials, separating an unreachable server from a wrong password.
            generateAuthenticationFailure(user.getUsername(), new AuthenticationServiceException("LDAP communication error", commEx));

        } catch (Exception e) {
            // Any other bind failure is treated as a wrong password.
            generateAuthenticationFailure(user.getUsername(), new BadCredentialsException("Bad LDAP credentials", e));

        } finally {
            // Closes the context on success as well, since nothing else uses it.
            LdapUtils.closeContext(ctx);
        }
    }

    private void generateAuthenticationFailure(String username, AuthenticationException authException) {
        authenticationEventPublisher.publishAuthenticationFailure(authException,
                new UsernamePasswordAuthenticationToken(username, null));

        throw authException;
    }

}
