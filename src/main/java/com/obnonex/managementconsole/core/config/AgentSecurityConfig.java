package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.exception.SignatureException;
import com.obnonex.managementconsole.domain.agent.auth.SignatureConfig;
import com.obnonex.managementconsole.domain.agent.auth.SignatureValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

@Configuration
public class AgentSecurityConfig {

   private static final Logger LOG = LoggerFactory.getLogger(AgentSecurityConfig.class);

   /**
    * The agent API, ahead of the /api chain. Onboarding is open on V0 and V1; on V2 it must carry a
    * valid access-key signature, else it gets 401. Every other agent call signs in by HTTP Basic as
    * the agent's own account: the node id and the password that onboarding returned.
    */
   @Bean
   @Order(105)
   public SecurityFilterChain agentSecurityFilterChain(HttpSecurity http, SignatureValidator signatureValidator,
         SignatureConfig signatureConfig) throws Exception {
      // Matches only the V2 onboarding call itself, so no other V2 agent path is signature-checked
      // here. That call is permitAll below, so without this filter it would be open.
      final RequestMatcher signedOnboarding = AntPathRequestMatcher.antMatcher(HttpMethod.POST, "/api/2/agents");
      return http
            .securityMatcher("/api/nodes/**", "/api/1/agents/**", "/api/2/agents/**", "/api/files/**")
            .authorizeHttpRequests(requests -> requests
                  .requestMatchers(HttpMethod.POST, "/api/nodes", "/api/1/agents", "/api/2/agents").permitAll()
                  .anyRequest().authenticated())
            .addFilterBefore((request, response, chain) -> {
               // The cast is possible because this chain only ever sees servlet requests.
               if (signedOnboarding.matches((HttpServletRequest) request)) {
                  try {
                     // A SignatureException from the validator stops the request here.
                     signatureValidator.validateSignature((HttpServletRequest) request, signatureConfig);
                  } catch (SignatureException e) {
                     LOG.info("Agent onboarding refused: {}", e.getMessage());
                     ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                     // Returning without calling the chain ends the response with a bare 401.
                     // Basic authentication and the authorization rules never run.
                     return;
                  }
               }
               // Every other request, and onboarding whose signature passed, goes on. Basic
               // authentication then signs in the agent where a rule needs it.
               chain.doFilter(request, response);
            }, BasicAuthenticationFilter.class)
            .httpBasic(Customizer.withDefaults())
            .requestCache(requestCache -> requestCache.disable())
            .csrf(csrf -> csrf.disable())
            .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .build();
   }
}
