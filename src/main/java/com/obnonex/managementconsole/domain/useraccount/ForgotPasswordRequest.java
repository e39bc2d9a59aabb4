package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.domain.GuestRequest;

import jakarta.validation.constraints.NotBlank;

/**
 * The e-mail address of the account, whose user may have forgotten the user name too: the e-mail tells it.
 */
public class ForgotPasswordRequest extends GuestRequest {

    @NotBlank
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
