/*
 * Request body carrying the code a user submits for multi-factor verification, and @NotNull
 * rejects a missing code.
 */
package com.obnonex.managementconsole.domain.login;

import jakarta.validation.constraints.NotNull;

public class MfaVerificationRequest {

    @NotNull
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
