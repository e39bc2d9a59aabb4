package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.login.LoginResponse;
import com.obnonex.managementconsole.domain.login.LoginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChangeInvalidPasswordService extends AbstractUserPasswordTokenDecodingService {

    @Autowired
    private LoginService loginService;

    /**
     * Verifies the token used to change an invalid password
     *
     * @param token
     * @throws InvalidTokenException
     */
    public void verifyToken(String token) throws InvalidTokenException {
        decodeToken(token, TokenType.INVALID_PASSWORD);
    }

    /**
     * Set the user's password and log the user in
     *
     * @param token
     * @throws InvalidTokenException
     */
    public LoginResponse changeInvalidPassword(String token, String password) throws InvalidTokenException {
        // The token is fully re-checked here rather than trusting an earlier verify call.
        DecodedJwt decodedJwt = decodeToken(token, TokenType.INVALID_PASSWORD);
        // The original token is passed along with the user ID, so the password service can tie the
        // change to that token.
        UserAccount user = meService.setPassword(decodedJwt.getUserId(), token, password);
        // The user is logged in with the new plaintext password, so this relies on setPassword
        // having stored it.
        return loginService.httpLogin(user.getUsername(), password);
    }

}
