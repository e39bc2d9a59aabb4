/*
 * A ResponseBodyException built from an error code and message. GlobalExceptionHandler returns its
 * body with status 400.
 */
package com.obnonex.managementconsole.core.exception;

public class InvalidOperationException extends ResponseBodyException {

    private static final long serialVersionUID = 2453336253971134376L;

    public InvalidOperationException(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
    

}
