/*
 * Sets the tenant context, calls MeService, then clears the tenant in a finally block so the
 * context is reset even when the call throws. The unlock request takes its tenant from the
 * request's org id. The unlock itself must decode the token first, because the tenant id lives
 * inside the token. Token failures from the JWT library become InvalidTokenException with an
 * expired or invalid error code.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnlockAccountService {

    @Autowired
    private MultiTenancyService multiTenancyService;
    @Autowired
    private JwtService jwtService;
    @Autowired
    private MeService meService;

    public void requestUnlockEmail(final UnlockAccountRequest request) {

        // set tenant then send request
        multiTenancyService.setTenantByTenantIdStr(request.getOrgId());
        try {
            meService.requestAccountUnlock(request.getUsername());
        } finally {
            multiTenancyService.clearTenant();
        }
    }

    public void unlock(final String token) throws InvalidTokenException {
        try {
            final DecodedJwt jwt = jwtService.decodeObfuscatedToken(token);
            // Decoding has to happen before the tenant is set, because the tenant id comes only
            // from the token.
            multiTenancyService.setTenantByTenantIdStr(Optional.of(jwt.getTenantId()));

            // The original token string is passed on, not the decoded form.
            meService.unlockAccount(token);
        }
        catch (ExpiredJwtException expiredJwtException) {
            throw new InvalidTokenException(ErrorCode.TOKEN_EXPIRED);
        }
        catch (JwtException jwtException) {
            throw new InvalidTokenException(ErrorCode.TOKEN_INVALID);
        } finally {
            multiTenancyService.clearTenant();
        }
    }
}
