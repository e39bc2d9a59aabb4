package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;

/**
 * Address of the LDAP directory that LDAP users sign in against, e.g. ldap://host:389.
 */
public class LdapServerSettings {

    @NotBlank
    private final String url;

    @JsonCreator
    public LdapServerSettings(@JsonProperty("url") String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[url=" + url + "]";
    }
}
