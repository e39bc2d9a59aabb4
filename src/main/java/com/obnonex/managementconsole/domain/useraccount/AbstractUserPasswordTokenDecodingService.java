package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service to decode Jwt password tokens for resetting/creating.
 */
public abstract class AbstractUserPasswordTokenDecodingService {

    @Autowired
    protected MultiTenancyService multiTenancyService;

    @Autowired
    protected JwtService jwtService;

    @Autowired
    protected MeService meService;

    /**
     * Decode a Password jwt token.
     * <p>
     * - It will set the user's tenant context
     * - It will check if the token matches the users previous used password tokens
     * - Then it will check if the token is valid and has the correct token type set.
     * <p>
     * Will throw errors back if any condition fails
     *
     * @param token     Token to decode.
     * @param tokenType Expected token type.
     * @return Decoded Token
     * @throws InvalidTokenException
     */
    protected DecodedJwt decodeToken(String token, TokenType tokenType) throws InvalidTokenException {
        // Token checks run in order: decode, then tenant, then stored-token match, then type. A
        // failure at any step stops the rest and surfaces as an InvalidTokenException.
        try {
            DecodedJwt decodedJwt = jwtService.decodeObfuscatedToken(token);
            // The tenant must be set before the stored-token lookup below, because that lookup
            // runs in the tenant taken from the token itself.
            multiTenancyService.setTenantByTenantIdStr(Optional.of(decodedJwt.getTenantId()));
            if (!meService.isValidPasswordToken(decodedJwt.getUserId(), token))
                throw new InvalidTokenException(ErrorCode.TOKEN_UNKNOWN);
            // The type check stops one kind of password token from being accepted at an endpoint
            // meant for another kind.
            if (decodedJwt.getTokenType() != tokenType)
                throw new InvalidTokenException(ErrorCode.TOKEN_INVALID);
            return decodedJwt;
        } catch (ExpiredJwtException expiredJwtException) {
            throw new InvalidTokenException(ErrorCode.TOKEN_EXPIRED);
        } catch (JwtException jwtException) {
            throw new InvalidTokenException(ErrorCode.TOKEN_INVALID);
        }
    }
}
