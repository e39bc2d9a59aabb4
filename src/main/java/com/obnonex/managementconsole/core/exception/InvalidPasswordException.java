/*
 * A Spring Security account-status exception whose message is always PASSWORD_INVALID. It carries
 * a token that GlobalExceptionHandler returns in the body of a 401 response.
 */
package com.obnonex.managementconsole.core.exception;

import org.springframework.security.authentication.AccountStatusException;

public class InvalidPasswordException extends AccountStatusException {

    private final String token;

    public InvalidPasswordException(String token) {
        super(ErrorCode.PASSWORD_INVALID.toString());
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
