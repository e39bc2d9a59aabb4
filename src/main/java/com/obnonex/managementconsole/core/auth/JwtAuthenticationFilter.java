/*
 * Runs once per request. It takes the bearer token from the Authorization header and picks the
 * token type the path demands. It then has JwtAuthenticationService verify the token and load the
 * account, and installs the result as the request's security context. With no token the context is
 * left alone. With a refused token it is also left alone, after a debug log line.
 */
package com.obnonex.managementconsole.core.auth;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a request by its bearer token: an access token, or on POST /api/auth/mfa the MFA-step token. A
 * request whose token is not good goes on unauthenticated, so only guarded endpoints refuse it.
 */
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(JwtAuthenticationFilter.class);

    /**
     * Only a POST to this path accepts an MFA-step token. On every other request the token must be
     * an ACCESS token.
     */
    private static final RequestMatcher MFA_STEP = new AntPathRequestMatcher("/api/auth/mfa", "POST");

    private final JwtHeaderTokenExtractor tokenExtractor;

    private final JwtAuthenticationService authenticationService;

    public JwtAuthenticationFilter(JwtHeaderTokenExtractor tokenExtractor, JwtAuthenticationService authenticationService) {
        this.tokenExtractor = tokenExtractor;
        this.authenticationService = authenticationService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        tokenExtractor.extract(request.getHeader(HttpHeaders.AUTHORIZATION)).ifPresent(jwt -> {
            // For example, an access token sent to POST /api/auth/mfa is refused. decode requires
            // the tokenType claim to equal the expected type.
            final TokenType tokenType = MFA_STEP.matches(request) ? TokenType.MFA : TokenType.ACCESS;
            try {
                // A fresh context is built rather than changing the one the holder already has. A
                // context shared with other threads is therefore never changed in place.
                final SecurityContext context = SecurityContextHolder.createEmptyContext();
                context.setAuthentication(authenticationService.authenticate(jwt, tokenType));
                // The context is set only once authenticate has returned. Any thrown exception
                // leaves the request unauthenticated.
                SecurityContextHolder.setContext(context);
            } catch (JwtException | AuthenticationException | ResourceNotFoundException e) {
                LOG.debug("Token refused: {}", e.getMessage());
            }
        });
        // Runs whether the token was missing, refused or accepted. Authorization rules further
        // down the chain decide the outcome.
        chain.doFilter(request, response);
    }
}
