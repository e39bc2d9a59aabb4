package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.GuestRequest;

import jakarta.validation.constraints.NotBlank;

public class LoginRequest extends GuestRequest {

    @NotBlank
    private String username;

    /**
     * Never blank, so that no directory takes an empty password for an anonymous bind.
     */
    @NotBlank
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
