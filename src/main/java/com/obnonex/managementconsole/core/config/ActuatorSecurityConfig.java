/*
 * Builds a stateless security filter chain that covers only Actuator endpoints. Health is open to
 * everyone, and every other endpoint needs the ACTUATORS_VIEW permission code as an authority,
 * with credentials sent by HTTP Basic.
 */
package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.domain.useraccount.Permission;

import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class ActuatorSecurityConfig {

   @Bean
   @Order(101)
   protected SecurityFilterChain configure(HttpSecurity http) throws Exception {
      return http
            .securityMatcher(EndpointRequest.toAnyEndpoint())
            .authorizeHttpRequests(requests -> requests
                  .requestMatchers(EndpointRequest.to("health")).permitAll()
                  .anyRequest().hasAuthority(Permission.ACTUATORS_VIEW.getCode()))
            .httpBasic(httpBasic -> httpBasic.realmName("MC Actuator"))
            .csrf(csrf -> csrf.disable())
            .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .build();
   }

}
