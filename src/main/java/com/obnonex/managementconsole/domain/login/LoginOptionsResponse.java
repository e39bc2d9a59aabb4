/*
 * Response of the login options endpoint, carrying the SAML provider names of the selected tenant.
 */
package com.obnonex.managementconsole.domain.login;

import java.util.List;

public class LoginOptionsResponse {

    private final List<String> samlProviders;

    public LoginOptionsResponse(List<String> samlProviders) {
        this.samlProviders = samlProviders;
    }

    public List<String> getSamlProviders() {
        return samlProviders;
    }
}
