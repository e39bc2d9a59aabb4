package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;

import org.springframework.stereotype.Service;

@Service
public class CreatePasswordService extends AbstractUserPasswordTokenDecodingService {

    /**
     * Verifies the token used to create a password
     *
     * @param token
     * @throws InvalidTokenException
     */
    public void verifyToken(String token) throws InvalidTokenException {
        // Only tokens of type SET_PASSWORD are accepted here.
        decodeToken(token, TokenType.SET_PASSWORD);
    }

    /**
     * Create the user's password
     *
     * @param token
     * @throws InvalidTokenException
     */
    public void createPassword(String token, String password) throws InvalidTokenException {
        // Decoding also sets the tenant context that the password update then runs in.
        DecodedJwt decodedJwt = decodeToken(token, TokenType.SET_PASSWORD);
        meService.setPassword(decodedJwt.getUserId(), token, password);
    }

}
