/*
 * An unchecked exception whose response body is built from its error code and message.
 */
package com.obnonex.managementconsole.core.exception;

public class ResponseBodyException extends RuntimeException {

    private static final long serialVersionUID = 2186376209463582123L;

    private final ErrorCode errorCode;

    public ResponseBodyException(ErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public Object getBody() {
        return new ErrorResponseBody(errorCode, getMessage());
    }

}
