package com.obnonex.managementconsole.core.auth;

import io.jsonwebtoken.Claims;

/**
 * The verified claims of a token issued by JwtService.
 */
public class DecodedJwt {

    static final String TENANT_ID = "tenantId";
    static final String USER_SEED = "userSeed";
    static final String TOKEN_TYPE = "tokenType";

    private final Claims claims;

    DecodedJwt(Claims claims) {
        this.claims = claims;
    }

    public Claims getClaims() {
        return claims;
    }

    public Integer getUserId() {
        return Integer.valueOf(claims.getSubject());
    }

    public String getTenantId() {
        return claims.get(TENANT_ID, String.class);
    }

    /**
     * The account's creation time in epoch milliseconds, so a token does not fit a later account with the same id.
     */
    public long getUserSeed() {
        return claims.get(USER_SEED, Long.class);
    }

    public TokenType getTokenType() {
        return TokenType.valueOf(claims.get(TOKEN_TYPE, String.class));
    }
}
