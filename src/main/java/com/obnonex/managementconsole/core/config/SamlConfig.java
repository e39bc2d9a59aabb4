/*
 * Wires SAML login: a success handler, a failure handler that sends known account exceptions to
 * their own error pages, and an OpenSAML 4 authentication provider that accepts responses whose
 * InResponseTo does not match a request. The provider drops that one error from response
 * validation and blanks InResponseTo on subject confirmations, so neither the response check nor
 * the assertion check rejects a response for it.
 */
package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.exception.InvalidAccountException;
import com.obnonex.managementconsole.core.saml.SamlAuthenticationFailureHandler;
import com.obnonex.managementconsole.core.saml.SamlAuthenticationSuccessHandler;

import java.util.HashMap;
import java.util.Map;

import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;

@Configuration
public class SamlConfig {

    @Bean
    public SamlAuthenticationSuccessHandler samlAuthSuccessHandler() {
        return new SamlAuthenticationSuccessHandler();
    }

    @Bean
    public SamlAuthenticationFailureHandler samlAuthFailureHandler() {
        Map<String, String> mappings = new HashMap<>();
        // Keys are exception class names. Any failure whose exception is not in the map goes to
        // the default URL set below.
        mappings.put(DisabledException.class.getCanonicalName(), "/error/saml/user-disabled");
        mappings.put(UsernameNotFoundException.class.getCanonicalName(), "/error/saml/user-not-found");
        mappings.put(InvalidAccountException.class.getCanonicalName(), "/error/saml/user-invalid");

        SamlAuthenticationFailureHandler samlAuthenticationFailureHandler = new SamlAuthenticationFailureHandler();
        samlAuthenticationFailureHandler.setExceptionMappings(mappings);
        samlAuthenticationFailureHandler.setDefaultFailureUrl("/error/saml/auth-failed");
        // With this off, no HTTP session is created just to hold the failure.
        samlAuthenticationFailureHandler.setAllowSessionCreation(false);
        return samlAuthenticationFailureHandler;
    }

    @Bean
    public OpenSaml4AuthenticationProvider openSaml4AuthenticationProvider() {
        OpenSaml4AuthenticationProvider provider = new OpenSaml4AuthenticationProvider();

        // Use the default response validation but ignore InResponseTo errors
        provider.setResponseValidator(token -> {
            // The default validator runs every standard response check. A clean result is returned
            // as is.
            Saml2ResponseValidatorResult result = OpenSaml4AuthenticationProvider.createDefaultResponseValidator()
                    .convert(token);
            if (!result.hasErrors()) {
                return result;
            }
            // Rebuilds the result, keeping each error except the InResponseTo one. For example,
            // errors [invalid_in_response_to, invalid_destination] leave only invalid_destination,
            // so it still fails. If the InResponseTo error was the only one, the result is a
            // success.
            Saml2ResponseValidatorResult newResult = Saml2ResponseValidatorResult.success();
            for (Saml2Error error : result.getErrors()) {
                if (!error.getErrorCode().equals("invalid_in_response_to")) {
                    newResult = newResult.concat(error);
                }
            }
            return newResult;
        });
        // Clear InResponseTo on the assertion's subject confirmations
        provider.setAssertionElementsDecrypter(token -> {
            // Guards against assertions with no subject or no confirmations. Confirmations without
            // data are skipped at the next check.
            if (token.getAssertion().getSubject() != null && token.getAssertion().getSubject().getSubjectConfirmations() != null) {
                token.getAssertion().getSubject().getSubjectConfirmations().forEach((SubjectConfirmation subjectConfirmation) -> {
                    if (subjectConfirmation.getSubjectConfirmationData() != null) {
                        subjectConfirmation.getSubjectConfirmationData().setInResponseTo(null);
                    }
                });
            }
        });
        return provider;
    }
}
