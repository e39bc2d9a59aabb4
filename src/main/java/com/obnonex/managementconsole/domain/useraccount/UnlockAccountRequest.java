/*
 * Guest request naming the account to unlock by username, which must not be blank when validated.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.domain.GuestRequest;

import jakarta.validation.constraints.NotBlank;

public class UnlockAccountRequest extends GuestRequest {

    @NotBlank
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
