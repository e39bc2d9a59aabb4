/*
 * Exists only when obnonex.multitenancy.enabled is true. Adds a filter chain that matches just two
 * POST endpoints under /admin/api/organizations and lets them through without authentication,
 * statelessly and without CSRF.
 */
package com.obnonex.managementconsole.core.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class AdminSecurityConfig {

   @Bean
   @Order(102)
   public SecurityFilterChain adminApiSecurityConfig(final HttpSecurity http) throws Exception {
      // Matching uses both method and exact path. A GET to the same path, or any other admin path,
      // falls through to later chains.
      return http.securityMatchers(matchers -> matchers
            .requestMatchers(HttpMethod.POST, "/admin/api/organizations")
            .requestMatchers(HttpMethod.POST, "/admin/api/organizations/armr"))
            .authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll())
            .requestCache(requestCache -> requestCache.disable())
            .csrf(csrf -> csrf.disable())
            .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .build();
   }

}
