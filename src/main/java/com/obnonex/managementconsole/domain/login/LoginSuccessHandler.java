/*
 * Issues the tokens for a fully authenticated user: an access token for the body and a refresh
 * token packed into a Set-Cookie header value.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.server.Cookie;
import org.springframework.http.ResponseCookie;
import org.springframework.stereotype.Service;

@Service
public class LoginSuccessHandler {

    @Autowired private SystemSettingService systemSettingService;

    @Autowired private JwtService jwtService;

    public LoginResponse login(final UserAccount user) {
        final String accessToken = jwtService.accessTokenFor(user);
        final String refreshCookie = generateRefreshCookie(jwtService.refreshTokenFor(user));

        return new LoginResponse(accessToken, refreshCookie);
    }

    private String generateRefreshCookie(final String refreshToken) {
        // Settings are loaded on each login, so a changed timeout applies to the next cookie.
        final SecuritySettings settings = systemSettingService.loadSecuritySettings();

        // The cookie is HTTP-only, HTTPS-only, same-site strict and sent only to the refresh path;
        // its lifetime is the absolute token timeout in minutes times 60, so 30 gives 1800
        // seconds.
        final ResponseCookie cookie =
                ResponseCookie.from("session_refresh", refreshToken)
                        .httpOnly(true)
                        .secure(true)
                        .path("/api/auth/refresh")
                        .maxAge(settings.getAbsoluteTokenTimeoutPeriod().intValue() * 60)
                        .sameSite(Cookie.SameSite.STRICT.attributeValue())
                        .build();

        return cookie.toString();
    }
}
