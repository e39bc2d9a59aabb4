/*
 * Each field is a nullable value exposed through an Optional getter, so the service can tell a
 * field that was sent from one left out. Size checks belong to the FieldsFormat group and run only
 * when that group is validated, as the admin update endpoint does.
 */
package com.obnonex.managementconsole.domain.useraccount;

import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * Changes to an account; an absent field is left as it is.
 */
public class UpdateUserAccountRequest extends BaseUserAccountRequest {

    @Size(min = 1, max = 255, groups = FieldsFormat.class)
    private String username;

    /**
     * No constraint here, so any password that is sent passes this class's validation.
     */
    private String password;

    @Size(max = 1024, groups = FieldsFormat.class)
    private String userDn;

    private Integer roleId;

    private Boolean enabled;

    private Boolean eventAlertEmailSubscription;

    public Optional<String> getUsername() {
        return Optional.ofNullable(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Optional<String> getPassword() {
        return Optional.ofNullable(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Optional<String> getUserDn() {
        return Optional.ofNullable(userDn);
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public Optional<Integer> getRoleId() {
        return Optional.ofNullable(roleId);
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public Optional<Boolean> getEnabled() {
        return Optional.ofNullable(enabled);
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Optional<Boolean> getEventAlertEmailSubscription() {
        return Optional.ofNullable(eventAlertEmailSubscription);
    }

    public void setEventAlertEmailSubscription(Boolean eventAlertEmailSubscription) {
        this.eventAlertEmailSubscription = eventAlertEmailSubscription;
    }
}
