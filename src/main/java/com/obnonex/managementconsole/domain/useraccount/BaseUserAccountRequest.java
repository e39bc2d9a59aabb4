package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.domain.BaseRequest;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * The fields that a user account request shares, and the validation groups of such requests. An absent field is
 * left unchanged.
 */
public abstract class BaseUserAccountRequest extends BaseRequest {

    /**
     * Checks of the values given.
     */
    public interface FieldsFormat {
    }

    /**
     * Fields that an LDAP account must have.
     */
    public interface LdapUserMandatoryFields {
    }

    /**
     * Fields that a database account must have.
     */
    public interface DatabaseUserMandatoryFields {
    }

    @Email(groups = FieldsFormat.class)
    @Size(max = 255, groups = FieldsFormat.class)
    private String email;

    @Size(max = 255, groups = FieldsFormat.class)
    private String firstName;

    @Size(max = 255, groups = FieldsFormat.class)
    private String lastName;

    public Optional<String> getEmail() {
        return Optional.ofNullable(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Optional<String> getFirstName() {
        return Optional.ofNullable(firstName);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Optional<String> getLastName() {
        return Optional.ofNullable(lastName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
