package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.saml.SamlAssertionValidator;
import com.obnonex.managementconsole.core.saml.SamlAuthenticationFailureHandler;
import com.obnonex.managementconsole.core.saml.SamlAuthenticationSuccessHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
public class SamlSecurityConfig {

   /**
    * SAML sign-in with the identity providers registered under spring.security.saml2.relyingparty.registration
    * (none: every registration id is unknown). GET /saml2/authenticate/{id} sends the browser to the provider, which
    * posts its response to /login/saml2/sso/{id}; SamlConfig's provider checks it and its handlers finish. No session
    * is kept: the console's own tokens are handed out. The provider's assertions are checked by SamlAssertionValidator,
    * as Spring's default validator does not run on OpenSAML 4.0.1.
    */
   @Bean
   @Order(105)
   public SecurityFilterChain samlSecurityFilterChain(HttpSecurity http,
         ObjectProvider<RelyingPartyRegistrationRepository> registrations,
         OpenSaml4AuthenticationProvider openSaml4AuthenticationProvider,
         SamlAuthenticationSuccessHandler samlAuthSuccessHandler,
         SamlAuthenticationFailureHandler samlAuthFailureHandler) throws Exception {
      openSaml4AuthenticationProvider.setAssertionValidator(new SamlAssertionValidator());
      return http
            .securityMatcher("/saml2/**", "/login/saml2/**")
            .authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
            .saml2Login(saml2 -> saml2
                  .relyingPartyRegistrationRepository(registrations.getIfAvailable(() -> registrationId -> null))
                  .authenticationManager(new ProviderManager(openSaml4AuthenticationProvider))
                  .successHandler(samlAuthSuccessHandler)
                  .failureHandler(samlAuthFailureHandler))
            .requestCache(requestCache -> requestCache.disable())
            .csrf(csrf -> csrf.disable())
            .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .build();
   }
}
