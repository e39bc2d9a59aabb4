/*
 * Body of an account creation. Validation runs in groups, so whichever of
 * DatabaseUserMandatoryFields and LdapUserMandatoryFields is validated decides whether the
 * password or the user DN is required.
 */
package com.obnonex.managementconsole.domain.useraccount;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * A new account. Username, e-mail, role and authentication type are mandatory (default group); a database
 * account needs a password, an LDAP account its bind DN.
 */
public class CreateUserAccountRequest extends BaseUserAccountRequest {

    @NotNull
    private AuthenticationType authenticationType;

    /**
     * NotBlank is in the default group while the length limit is in FieldsFormat, so an overlong
     * name passes unless FieldsFormat is validated too.
     */
    @NotBlank
    @Size(max = 255, groups = FieldsFormat.class)
    private String username;

    @NotBlank(groups = DatabaseUserMandatoryFields.class)
    private String password;

    /**
     * Allows up to 1024 characters, four times the limit of the other text fields.
     */
    @NotBlank(groups = LdapUserMandatoryFields.class)
    @Size(max = 1024, groups = FieldsFormat.class)
    private String userDn;

    @NotNull
    private Integer roleId;

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * Optional even though the default group requires a username: a request that was not validated
     * can still hold null.
     */
    public Optional<String> getUsername() {
        return Optional.ofNullable(username);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The password as sent; nothing here hashes it.
     */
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
}
