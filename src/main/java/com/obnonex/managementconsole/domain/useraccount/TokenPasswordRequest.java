/*
 * Request body with a token and a new password; Bean Validation rejects either when null, empty or
 * only whitespace.
 */
package com.obnonex.managementconsole.domain.useraccount;

import jakarta.validation.constraints.NotBlank;

public class TokenPasswordRequest {

    @NotBlank
    private String token;

    @NotBlank
    private String password;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
