/*
 * Result of a login step: an access token plus an optional Set-Cookie header value for the refresh
 * token, absent for MFA initiation responses.
 */
package com.obnonex.managementconsole.domain.login;

import java.util.Optional;

public class LoginResponse {

    private final String accessToken;

    private final String refreshCookie;

    public LoginResponse(final String accessToken) {
        this(accessToken, null);
    }

    public LoginResponse(final String accessToken, final String refreshCookie) {
        this.accessToken = accessToken;
        this.refreshCookie = refreshCookie;
    }

    /**
     * Empty when built with the single-argument constructor.
     */
    public Optional<String> getRefreshCookie() {
        return Optional.ofNullable(refreshCookie);
    }

    public String getAccessToken() {
        return accessToken;
    }
}
