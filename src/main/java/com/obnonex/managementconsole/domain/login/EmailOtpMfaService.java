/*
 * Runs email-based one-time-code MFA: initiate stores a random six-digit code on the account,
 * emails it and returns only an MFA access token; verify compares the submitted code, clears it
 * either way and completes the login through LoginSuccessHandler on a match.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;

import java.security.SecureRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;

@Service
class EmailOtpMfaService implements OtpMfaService {

    private static final int TOKEN_MIN = 100_000;
    private static final int TOKEN_MAX = 999_999;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired private JwtService jwtService;
    @Autowired private LoginSuccessHandler loginSuccessHandler;

    @Autowired private UserAccountRepository userAccountRepository;

    @Autowired private EmailService emailService;

    @Override
    public LoginResponse initiate(UserAccount user) {
        final String token =
                String.valueOf(RANDOM.nextInt(TOKEN_MIN, TOKEN_MAX));
        user.setMfaCode(token);
        userAccountRepository.save(user);

        emailService.sendOtpEmail(user);
        return new LoginResponse(jwtService.mfaAccessTokenFor(user));
    }

    @Override
    public LoginResponse verify(UserAccount user, String code) {
        final boolean matchingMfaCode = code.equals(user.getMfaCode());

        // Clearing before the result is acted on gives each code a single attempt; after a wrong
        // code a fresh initiate is needed, and a cleared code never matches.
        user.setMfaCode(null);
        userAccountRepository.save(user);

        if (!matchingMfaCode) {
            throw new BadCredentialsException(
                    String.format("User '%s' entered invalid MFA OTP.", user.getUsername()));
        }

        return loginSuccessHandler.login(user);
    }
}
