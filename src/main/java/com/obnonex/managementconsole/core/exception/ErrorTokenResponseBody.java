/*
 * Immutable response body that pairs an error code with a token. GlobalExceptionHandler builds it
 * for InvalidPasswordException, taking the token from that exception.
 */
package com.obnonex.managementconsole.core.exception;

public class ErrorTokenResponseBody {

    private final ErrorCode errorCode;

    private final String token;

    public ErrorTokenResponseBody(ErrorCode errorCode, String token) {
        this.errorCode = errorCode;
        this.token = token;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getToken() {
        return token;
    }

}
