/*
 * Runs the username-and-password login and the refresh-token exchange. httpLogin checks the
 * lockout first, then loads the user and picks a path by account state and authentication type;
 * each rejection and each failed LDAP or database check throws, so only a verified user reaches
 * the end, where it either starts MFA or issues tokens. accessTokenForRefreshToken decodes the
 * refresh token, switches to its tenant, checks the account and issues a new access token.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.AuthenticationType;
import com.obnonex.managementconsole.domain.useraccount.MeService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.stereotype.Service;

@Service
public class LoginService {

    @Autowired private MeService meService;

    @Autowired private SystemSettingService systemSettingService;

    @Autowired private JwtService jwtService;

    @Autowired private MultiTenancyService multiTenancyService;

    @Autowired private BruteForceProtectionService bruteForceProtectionService;

    @Autowired private InvalidLoginHandler invalidLoginHandler;

    @Autowired private DatabaseLoginHandler databaseLoginHandler;

    @Autowired private LdapLoginHandler ldapLoginHandler;

    @Autowired private LoginSuccessHandler loginSuccessHandler;

    @Autowired private OtpMfaService mfaService;

    public LoginResponse httpLogin(String username, String password) {
        final SecuritySettings securitySettings = systemSettingService.loadSecuritySettings();

        // checked before the user is looked up
        if (bruteForceProtectionService.isAccountLocked(
                username, securitySettings.getLoginProtection())) {
            invalidLoginHandler.accountLocked(username);
        }

        final Optional<UserAccount> user = meService.loadUserByUsernameNoAuth(username);

        // Agent accounts are rejected as if unknown, so they cannot log in through this endpoint.
        if (user.isEmpty() || user.get().isAgent()) {
            invalidLoginHandler.unknownUser(username);

        } else if (!user.get().isEnabled()) {
            invalidLoginHandler.disabledUser(username);

        } else if (user.get().getAuthenticationType() == AuthenticationType.LDAP) {
            ldapLoginHandler.login(user.get(), password);

        } else if (user.get().getAuthenticationType() == AuthenticationType.DATABASE) {
            // A database account without a stored password is rejected before any check against
            // it.
            if (user.get().getPassword() == null) {
                invalidLoginHandler.invalidPassword(username);
            }
            databaseLoginHandler.login(user.get(), password, securitySettings);

        } else {
            invalidLoginHandler.invalidAuthenticationType(username);
        }

        // With MFA on, no refresh cookie is issued yet; the full tokens come only after the code
        // is verified.
        if (securitySettings.isMfaEnabled()) {
            return mfaService.initiate(user.get());
        }

        return loginSuccessHandler.login(user.get());
    }

    public String accessTokenForRefreshToken(String refreshToken) {
        final DecodedJwt token = jwtService.decodeToken(refreshToken);

        final String tenantId = token.getTenantId();

        // A token without a tenant id yields an empty Optional.
        multiTenancyService.setTenantByTenantIdStr(Optional.ofNullable(tenantId));
        try {
            final UserAccount user = meService.load(token.getUserId());
            // Disabling an account also stops refreshes for tokens it already holds.
            if (!user.isEnabled()) {
                throw new DisabledException(
                        String.format("Account for '%s' is disabled.", user.getUsername()));
            }

            // The refresh token's user seed must equal the account's creation time in epoch
            // milliseconds; any other value rejects the token.
            if (user.getCreationDate().toInstant().toEpochMilli() != token.getUserSeed()) {
                throw new BadCredentialsException(
                        String.format("User '%s' provided a JWT with an invalid claim.", user.getUsername()));
            }

            // The refresh token's expiry, in epoch seconds, is passed to the new access token.
            final long absoluteTimeoutInSeconds = token.getClaims().getExpiration().toInstant().getEpochSecond();

            return jwtService.accessTokenFor(user, absoluteTimeoutInSeconds);
        } finally {
            // Cleared in finally so failed checks do not leave the tenant set.
            multiTenancyService.clearTenant();
        }
    }
}
