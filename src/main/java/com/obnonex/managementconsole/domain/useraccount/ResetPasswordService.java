/*
 * Checks and consumes forgot-password tokens. Both methods decode the token through the inherited
 * decodeToken with the FORGOT_PASSWORD type, so a bad token surfaces as InvalidTokenException.
 * resetPassword then sets the new password for the user id carried in the token and clears any
 * brute-force lock on that account.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.login.BruteForceProtectionService;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResetPasswordService extends AbstractUserPasswordTokenDecodingService {

    @Autowired
    private BruteForceProtectionService bruteForceProtectionService;
    @Autowired
    private SystemSettingService systemSettingService;

    public void verifyToken(String token) throws InvalidTokenException {
        // Decodes only to validate; the decoded result is discarded.
        decodeToken(token, TokenType.FORGOT_PASSWORD);
    }

    public void resetPassword(
            final String token,
            final String password
    ) throws InvalidTokenException
    {
        final DecodedJwt jwt = decodeToken(token, TokenType.FORGOT_PASSWORD);
        // The raw token is passed along with the user id taken from it.
        final UserAccount user = meService.setPassword(jwt.getUserId(), token, password);

        // Runs only after setPassword returns, so if setting the password throws, the account
        // stays locked.
        bruteForceProtectionService.unlockAccount(user.getUsername(), systemSettingService.loadSecuritySettings().getLoginProtection());
    }
}
