package com.obnonex.managementconsole.core.saml;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.ExceptionMappingAuthenticationFailureHandler;

/**
 * Sends the browser to the UI's error page of the refusal (the mappings SamlConfig sets), and logs why, which the
 * page does not show.
 */
public class SamlAuthenticationFailureHandler extends ExceptionMappingAuthenticationFailureHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SamlAuthenticationFailureHandler.class);

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {
        LOG.info("SAML sign-in refused: {}", exception.getMessage());
        super.onAuthenticationFailure(request, response, exception);
    }
}
