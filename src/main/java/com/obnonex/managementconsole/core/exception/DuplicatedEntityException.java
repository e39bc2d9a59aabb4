/*
 * A ResponseBodyException built from an error code and message. GlobalExceptionHandler answers it
 * with 400 and the exception's body.
 */
package com.obnonex.managementconsole.core.exception;

public class DuplicatedEntityException extends ResponseBodyException {

    private static final long serialVersionUID = -9117549276563401594L;

    public DuplicatedEntityException(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

}
