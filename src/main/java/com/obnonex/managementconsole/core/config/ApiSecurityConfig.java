package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.auth.JwtAuthenticationFilter;
import com.obnonex.managementconsole.core.auth.JwtAuthenticationService;
import com.obnonex.managementconsole.core.auth.JwtHeaderTokenExtractor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;

@Configuration
public class ApiSecurityConfig {

   /**
    * The REST API for people: a bearer token on every request, except for the sign-in, password and unlock
    * endpoints and the e-mail subscription link, which carry their own credential. A request that needs a user and
    * has none gets 401. Chains for narrower /api paths need a lower order.
    */
   @Bean
   @Order(110)
   public SecurityFilterChain apiSecurityFilterChain(HttpSecurity http, JwtHeaderTokenExtractor tokenExtractor,
         JwtAuthenticationService jwtAuthenticationService) throws Exception {
      // Request matchers are tried in order and the first match wins, so each permitAll entry must
      // come before anyRequest(). A "*" matches a single path segment. Failed authentication gives
      // a bare 401 instead of a redirect. No request is saved for replay after sign-in, and
      // STATELESS means Spring Security never creates a session.
      return http
            .securityMatcher("/api/**")
            .authorizeHttpRequests(requests -> requests
                  .requestMatchers(HttpMethod.POST, "/api/auth/login", "/api/auth/login/options", "/api/auth/refresh")
                  .permitAll()
                  .requestMatchers(HttpMethod.GET, "/api/users/me/reset-password/verify/*",
                        "/api/users/me/invalid-password/verify/*", "/api/users/me/create-password/verify/*")
                  .permitAll()
                  .requestMatchers(HttpMethod.PUT, "/api/users/me/forgotten-password", "/api/users/me/reset-password",
                        "/api/users/me/unlock", "/api/users/me/unlock/*", "/api/users/me/invalid-password",
                        "/api/users/me/create-password/create", "/api/email-subscription")
                  .permitAll()
                  .anyRequest().authenticated())
            .addFilterBefore(new JwtAuthenticationFilter(tokenExtractor, jwtAuthenticationService),
                  AnonymousAuthenticationFilter.class)
            .exceptionHandling(exceptions -> exceptions.authenticationEntryPoint(
                  new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)))
            .requestCache(requestCache -> requestCache.disable())
            .csrf(csrf -> csrf.disable())
            .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .build();
   }
}
