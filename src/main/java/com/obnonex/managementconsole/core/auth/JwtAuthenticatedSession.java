package com.obnonex.managementconsole.core.auth;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * The authentication of a request that carried a valid JWT: its principal is the user account,
 * loaded afresh, its authorities are the account's, and it knows the tenant the token was issued
 * for.
 */
public class JwtAuthenticatedSession implements Authentication {

    private static final long serialVersionUID = 2950243466731208145L;

    private final UserAccount userAccount;

    private final String tenantId;

    public JwtAuthenticatedSession(UserAccount userAccount, String tenantId) {
        this.userAccount = userAccount;
        this.tenantId = tenantId;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public String getTenantId() {
        return tenantId;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return userAccount.getAuthorities();
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getDetails() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return userAccount;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    /**
     * The session is authenticated for its whole life; it cannot be marked otherwise.
     */
    @Override
    public void setAuthenticated(boolean isAuthenticated) {
        if (!isAuthenticated) {
            throw new IllegalArgumentException("A JWT session cannot be marked unauthenticated.");
        }
    }

    @Override
    public String getName() {
        return userAccount.getUsername();
    }
}
