/*
 * Defines a filter chain that catches static UI asset requests and lets them through without
 * authentication, sessions, request caching or a security context.
 */
package com.obnonex.managementconsole.core.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class UIStaticResourcesSecurityConfig {

    /**
     * Order 98 puts this chain ahead of any chain with a larger order value, so asset requests
     * stop here before a broader chain can claim them.
     */
    @Bean
    @Order(98)
    public SecurityFilterChain uiStaticResourcesSecurityConfig(HttpSecurity http) throws Exception {
        // Requests whose path matches none of these patterns fall through to the next chain.
        return http
                // This chain only matches static UI resources
                .securityMatchers(matchers -> matchers.requestMatchers(
                        "/assets/**", "/**.js", "/**.css", "/**.png", "/**.ttf", "/**.woff*"))

                // All matched assets are permitted
                .authorizeHttpRequests(authorize -> authorize.anyRequest().permitAll())

                // No sessions are created
                .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                // No request cache
                .requestCache(requestCache -> requestCache.disable())
                // No security context
                .securityContext(security -> security.disable())
                .build();
    }

}
