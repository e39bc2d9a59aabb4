/*
 * A checked exception that carries any ErrorCode while its message is always TOKEN_INVALID. The
 * handler sends the carried code with status 400.
 */
package com.obnonex.managementconsole.core.exception;

public class InvalidTokenException extends Exception {

    private final ErrorCode errorCode;

    public InvalidTokenException(ErrorCode errorCode) {
        super(ErrorCode.TOKEN_INVALID.toString());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

}
