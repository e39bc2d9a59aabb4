/*
 * SAML user provisioning settings: a required mode, a default role id and a map of role mappings,
 * filled through setters when bound from JSON. isValid ties the role id to the mode.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

/**
 * Null fields, such as an unset defaultRoleId or roleMappings, are left out of serialized JSON
 * rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SamlSettings {

    @NotNull
    private SamlUserProvisioningMode userProvisioningMode;
    private Integer defaultRoleId;
    private Map<String, String> roleMappings;

    public SamlSettings() {
    }

    public SamlSettings(SamlUserProvisioningMode userProvisioningMode) {
        this.userProvisioningMode = userProvisioningMode;
    }

    @JsonIgnore
    @AssertTrue
    public boolean isValid() {
        return userProvisioningMode == SamlUserProvisioningMode.USERS_PRECONFIGURED
                || (userProvisioningMode == SamlUserProvisioningMode.USERS_CREATED && (defaultRoleId != null && defaultRoleId > 0));
    }

    public SamlUserProvisioningMode getUserProvisioningMode() {
        return userProvisioningMode;
    }

    public void setUserProvisioningMode(SamlUserProvisioningMode userProvisioningMode) {
        this.userProvisioningMode = userProvisioningMode;
    }

    public Integer getDefaultRoleId() {
        return defaultRoleId;
    }

    public void setDefaultRoleId(Integer defaultRoleId) {
        this.defaultRoleId = defaultRoleId;
    }

    public Map<String, String> getRoleMappings() {
        return roleMappings;
    }

    public void setRoleMappings(Map<String, String> roleMappings) {
        this.roleMappings = roleMappings;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[userProvisioningMode=").append(userProvisioningMode);
        sb.append(", defaultRoleId=").append(defaultRoleId);
        sb.append(", roleMappings=").append(roleMappings);
        sb.append("]");
        return sb.toString();
    }
}
