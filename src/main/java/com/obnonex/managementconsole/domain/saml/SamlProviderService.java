package com.obnonex.managementconsole.domain.saml;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.security.saml2.Saml2RelyingPartyProperties;
import org.springframework.stereotype.Service;

/**
 * The SAML identity providers that users can sign in with.
 */
@Service
public class SamlProviderService {

    @Autowired
    private Saml2RelyingPartyProperties relyingPartyProperties;

    /**
     * The registration ids set under spring.security.saml2.relyingparty.registration; empty when none is set.
     */
    public List<String> samlProviders() {
        return new ArrayList<>(relyingPartyProperties.getRegistration().keySet());
    }
}
