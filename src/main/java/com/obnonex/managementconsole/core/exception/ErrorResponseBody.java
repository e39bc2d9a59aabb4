/*
 * Immutable response body with an error code and an optional message.
 */
package com.obnonex.managementconsole.core.exception;

/**
 * Subclassed by ArmrParsingError, and built by ResponseBodyException.getBody from that exception's
 * code and message.
 */
public class ErrorResponseBody {

    private final ErrorCode errorCode;

    private final String errorMessage;

    /**
     * For errors whose code alone says enough; getErrorMessage then returns null.
     */
    public ErrorResponseBody(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public ErrorResponseBody(ErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
