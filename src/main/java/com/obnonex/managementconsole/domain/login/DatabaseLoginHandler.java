/*
 * Checks a database user's password through Spring's AuthenticationManager, first letting a valid
 * legacy-encoded password be upgraded, then rejecting logins whose password has expired or fails
 * the complexity rules. A rejected password gets a reset token that is saved on the account and
 * carried by the thrown InvalidPasswordException.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.InvalidPasswordException;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.useraccount.MeService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;
import com.obnonex.managementconsole.domain.userpassword.PasswordValidatorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.stereotype.Service;

@Service
class DatabaseLoginHandler {

    @Autowired
    private PasswordValidatorService passwordValidatorService;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private MeService meService;

    @Autowired
    private UserAccountRepository userAccountRepository;

    @Autowired
    private JwtService jwtService;

    void login(UserAccount user, String password, SecuritySettings securitySettings) {
        if (passwordValidatorService.isEncoderDeprecated(user)) {
            // Runs before authenticate, so any upgrade it makes is in place when the credentials
            // are checked.
            meService.upgradeIfValidLegacyPassword(user, password);
        }

        final UsernamePasswordAuthenticationToken loginToken =
                new UsernamePasswordAuthenticationToken(user.getUsername(), password);

        // Throws on wrong credentials, so the expiry and complexity checks below only run for a
        // correct password.
        authenticationManager.authenticate(loginToken);

        if (passwordExpired(securitySettings, user)
                || passwordInsecure(securitySettings, password)) {
            throwInvalidPasswordException(user);
        }
    }

    private boolean passwordExpired(SecuritySettings settings, UserAccount user) {
        return passwordValidatorService.isPasswordExpired(settings, user);
    }

    private boolean passwordInsecure(SecuritySettings settings, String password) {
        // An empty violation list means the password meets the settings; the plain password is
        // checked, so rules tightened after it was set still force a change at login.
        return !passwordValidatorService.validatePasswordComplexity(
                        settings.getPasswordValidation(), password)
                .isEmpty();
    }

    private void throwInvalidPasswordException(UserAccount user) {
        final String token = jwtService.obfuscatedTokenFor(user, TokenType.INVALID_PASSWORD);

        // The token is saved on the account before throwing, so the account holds the same token
        // the caller receives.
        user.setResetPasswordToken(token);
        userAccountRepository.save(user);

        throw new InvalidPasswordException(token);
    }
}
