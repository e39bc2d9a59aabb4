package com.obnonex.managementconsole.core.auth;

import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.UnsupportedJwtException;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Issues and verifies the HS256 tokens: session tokens live as long as the security settings say (access and MFA
 * tokens the idle period, refresh tokens the absolute period, in minutes); link tokens a day, except those of
 * alert e-mails, which do not expire. Each token names its user, tenant, user seed and type.
 */
@Service
public class JwtService {

    private static final Duration LINK_TOKEN_LIFETIME = Duration.ofDays(1);

    private final SecretKey key;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;

    /**
     * The secret must have at least 32 bytes.
     */
    public JwtService(@Value("${obnonex.security.jwt.secret}") String secret) {
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    public String accessTokenFor(UserAccount user) {
        return tokenFor(user, TokenType.ACCESS, minutesFromNow(settings().getIdleTokenTimeoutPeriod()));
    }

    /**
     * The token expires after the idle period, but never after the given time (epoch seconds).
     */
    public String accessTokenFor(UserAccount user, long expEpochSeconds) {
        final Instant idleEnd = minutesFromNow(settings().getIdleTokenTimeoutPeriod());
        final Instant limit = Instant.ofEpochSecond(expEpochSeconds);
        return tokenFor(user, TokenType.ACCESS, idleEnd.isBefore(limit) ? idleEnd : limit);
    }

    public String refreshTokenFor(UserAccount user) {
        return tokenFor(user, TokenType.REFRESH, minutesFromNow(settings().getAbsoluteTokenTimeoutPeriod()));
    }

    public String mfaAccessTokenFor(UserAccount user) {
        return tokenFor(user, TokenType.MFA, minutesFromNow(settings().getIdleTokenTimeoutPeriod()));
    }

    /**
     * A URL-safe Base64 form of a signed token, for links in e-mails.
     */
    public String obfuscatedTokenFor(UserAccount user, TokenType tokenType) {
        final Instant expiry = tokenType == TokenType.EVENT_ALERT ? null : Instant.now().plus(LINK_TOKEN_LIFETIME);
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(tokenFor(user, tokenType, expiry).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes a refresh token; any other token fails with a JwtException.
     */
    public DecodedJwt decodeToken(String token) {
        return decode(token, TokenType.REFRESH);
    }

    DecodedJwt decode(String token, TokenType tokenType) {
        return new DecodedJwt(Jwts.parser().verifyWith(key).require(DecodedJwt.TOKEN_TYPE, tokenType.name()).build()
                .parseSignedClaims(token).getPayload());
    }

    /**
     * Decodes a link token; session tokens fail with a JwtException.
     */
    public DecodedJwt decodeObfuscatedToken(String token) {
        final String jwt;
        try {
            jwt = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new MalformedJwtException("The token is not an obfuscated token.", e);
        }
        final DecodedJwt decoded = new DecodedJwt(Jwts.parser().verifyWith(key).build().parseSignedClaims(jwt).getPayload());
        if (decoded.getTokenType().isSessionToken()) {
            throw new UnsupportedJwtException("A session token is not a link token.");
        }
        return decoded;
    }

    private String tokenFor(UserAccount user, TokenType tokenType, Instant expiry) {
        return Jwts.builder()
                .subject(String.valueOf(user.getId()))
                .claim(DecodedJwt.TENANT_ID, tenantIdentifierResolver.resolveCurrentTenantIdentifier())
                .claim(DecodedJwt.USER_SEED, user.getCreationDate().toInstant().toEpochMilli())
                .claim(DecodedJwt.TOKEN_TYPE, tokenType.name())
                .issuedAt(new Date())
                .expiration(expiry == null ? null : Date.from(expiry))
                .signWith(key, Jwts.SIG.HS256)
                .compact();
    }

    private SecuritySettings settings() {
        return systemSettingService.loadSecuritySettings();
    }

    private static Instant minutesFromNow(int minutes) {
        return Instant.now().plus(Duration.ofMinutes(minutes));
    }
}
