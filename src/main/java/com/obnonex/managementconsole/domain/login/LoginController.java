/*
 * Exposes the login endpoints. A login sets the tenant from the request's organisation id, runs
 * LoginService and returns the access token as plain text, adding the refresh cookie as a
 * Set-Cookie header when one was issued; the options endpoint lists SAML providers for the
 * selected tenant. Both clear the tenant before returning.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.saml.SamlProviderService;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/auth/login")
public class LoginController {

    @Autowired
    private LoginService loginService;

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private SamlProviderService samlProviderService;

    @PostMapping(produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<String> login(@Valid @RequestBody LoginRequest request) {
        // Set before the login so LoginService runs under the requested tenant.
        multiTenancyService.setTenantByTenantIdStr(request.getOrgId());
        try {
            final LoginResponse loginResponse =
                    loginService.httpLogin(request.getUsername(), request.getPassword());

            final ResponseEntity.BodyBuilder response = ResponseEntity.ok();
            // MFA logins return no refresh cookie, so the response then carries only the access
            // token.
            loginResponse
                    .getRefreshCookie()
                    .ifPresent(
                            refreshCookie ->
                                    response.header(HttpHeaders.SET_COOKIE, refreshCookie));

            return response.body(loginResponse.getAccessToken());
        } finally {
            // Cleared in finally so a failed login does not leave the tenant set after this
            // request.
            multiTenancyService.clearTenant();
        }
    }

    @PostMapping(value = "/options", produces = MediaType.APPLICATION_JSON_VALUE)
    public LoginOptionsResponse loginOptions(
            @RequestBody(required = false) Optional<LoginOptionsRequest> request) {

        // Without a body, the providers of the default tenant are listed.
        request.ifPresent(
                requestBody -> multiTenancyService.setTenantByTenantIdStr(requestBody.getOrgId()));

        final List<String> samlProviders = samlProviderService.samlProviders();
        // Cleared right after the lookup, once the tenant-specific provider list is read.
        multiTenancyService.clearTenant();

        return new LoginOptionsResponse(samlProviders);
    }
}
