/*
 * Request body shared by the team create, update and membership calls. Name and description
 * describe the team, while usersToAdd, roleId and usersToRemove drive membership changes. The two
 * nested marker interfaces are validation groups, which let each controller call check the name on
 * its own.
 */
package com.obnonex.managementconsole.domain.team;

import com.obnonex.managementconsole.domain.BaseRequest;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.Optional;
import java.util.Set;

public class TeamRequest extends BaseRequest {

    /**
     * Name must be non-blank in both groups. The size limit has no group, so it belongs to the
     * default group and is checked in a separate pass.
     */
    @NotBlank(groups = { CreateTeamValidation.class,
                         UpdateTeamValidation.class })
    @Size(max = 128)
    private String name;
    private String description;

    private Set<Integer> usersToAdd;

    private Integer roleId;

    private Set<Integer> usersToRemove;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Wraps the set in Optional so callers can tell an absent field from an empty one; the service
     * treats both as nothing to do.
     */
    public Optional<Set<Integer>> getUsersToAdd() {
        return Optional.ofNullable(usersToAdd);
    }

    public void setUsersToAdd(Set<Integer> usersToAdd) {
        this.usersToAdd = usersToAdd;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    /**
     * Follows the same absent-or-empty handling as getUsersToAdd.
     */
    public Optional<Set<Integer>> getUsersToRemove() {
        return Optional.ofNullable(usersToRemove);
    }

    public void setUsersToRemove(Set<Integer> usersToRemove) {
        this.usersToRemove = usersToRemove;
    }

    interface CreateTeamValidation {
    }

    interface UpdateTeamValidation {
    }


}
