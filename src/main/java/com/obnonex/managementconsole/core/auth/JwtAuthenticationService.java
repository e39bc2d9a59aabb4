package com.obnonex.managementconsole.core.auth;

import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.useraccount.MeService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.stereotype.Service;

@Service
public class JwtAuthenticationService {

    @Autowired
    private JwtService jwtService;

    @Autowired
    private MeService meService;

    @Autowired
    private MultiTenancyService multiTenancyService;

    /**
     * Authenticates an access token, as the websocket CONNECT frame carries it.
     */
    public JwtAuthenticatedSession authenticate(String jwt) {
        return authenticate(jwt, TokenType.ACCESS);
    }

    /**
     * Verifies a token of the given type and loads its user afresh in the token's tenant. Fails with a
     * JwtException, an AuthenticationException or a ResourceNotFoundException when the token or the account is
     * not good (any more).
     */
    public JwtAuthenticatedSession authenticate(String jwt, TokenType tokenType) {
        final DecodedJwt token = jwtService.decode(jwt, tokenType);
        multiTenancyService.setTenantByTenantIdStr(Optional.of(token.getTenantId()));
        try {
            final UserAccount user = meService.load(token.getUserId());
            if (!user.isEnabled()) {
                throw new DisabledException(String.format("Account for '%s' is disabled.", user.getUsername()));
            }
            if (user.getCreationDate().toInstant().toEpochMilli() != token.getUserSeed()) {
                throw new BadCredentialsException(
                        String.format("User '%s' provided a JWT with an invalid claim.", user.getUsername()));
            }
            return new JwtAuthenticatedSession(user, token.getTenantId());
        } finally {
            multiTenancyService.clearTenant();
        }
    }
}
