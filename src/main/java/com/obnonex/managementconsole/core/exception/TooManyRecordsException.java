/*
 * Unchecked; GlobalExceptionHandler answers it with 403 and its validation error as the body.
 */
package com.obnonex.managementconsole.core.exception;

public class TooManyRecordsException extends RuntimeException {

    private static final long serialVersionUID = 6349710581213069544L;

    private final ValidationError validationError;

    public TooManyRecordsException(ValidationError validationError) {
        this.validationError = validationError;
    }

    public ValidationError getValidationError() {
        return validationError;
    }

}
