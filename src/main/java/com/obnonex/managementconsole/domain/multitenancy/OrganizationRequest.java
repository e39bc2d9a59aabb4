package com.obnonex.managementconsole.domain.multitenancy;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

/**
 * A new organization: its id names its PostgreSQL schema, so it is a plain lower-case name.
 */
public class OrganizationRequest {

    @NotNull
    @Pattern(regexp = "[a-z][a-z0-9_]{0,62}")
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
