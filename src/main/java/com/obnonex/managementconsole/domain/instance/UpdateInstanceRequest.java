package com.obnonex.managementconsole.domain.instance;

import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * One change to an instance per call: a new alias, an undelete, or an application to assign.
 */
public class UpdateInstanceRequest {

    @Size(max = 255)
    private String alias;

    private boolean undelete;

    private Integer applicationId;

    public Optional<String> getAlias() {
        return Optional.ofNullable(alias);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isUndelete() {
        return undelete;
    }

    public void setUndelete(boolean undelete) {
        this.undelete = undelete;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }
}
