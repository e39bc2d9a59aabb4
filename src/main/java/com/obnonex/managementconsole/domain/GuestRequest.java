package com.obnonex.managementconsole.domain;

import java.util.Optional;

/**
 * Parent class for guest request objects, holding the optional organisation id.
 */
@SuppressWarnings("unused")
public abstract class GuestRequest {

    private String orgId;

    /**
     * Empty when no organisation id was supplied.
     */
    public Optional<String> getOrgId() { return Optional.ofNullable(orgId); }

    public void setOrgId(String orgId) { this.orgId = orgId; }

}
