package com.obnonex.managementconsole.domain.team;

import jakarta.validation.constraints.NotNull;

/**
 * The role a user gets in a team.
 */
public class RoleRequest {

    @NotNull
    private Integer roleId;

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }
}
