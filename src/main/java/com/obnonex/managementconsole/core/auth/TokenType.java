package com.obnonex.managementconsole.core.auth;

/**
 * What a JWT may be used for. ACCESS, REFRESH and MFA tokens are session tokens sent as they are; the others go
 * into e-mailed links in their obfuscated form.
 */
public enum TokenType {
    ACCESS,
    REFRESH,
    MFA,
    INVALID_PASSWORD,
    SET_PASSWORD,
    FORGOT_PASSWORD,
    UNLOCK_ACCOUNT,
    EVENT_ALERT;

    boolean isSessionToken() {
        return this == ACCESS || this == REFRESH || this == MFA;
    }
}
