/*
 * Unchecked; GlobalExceptionHandler answers it with 400 and the set of validation errors as the body.
 */
package com.obnonex.managementconsole.core.exception;

import java.util.Set;

public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = -3395126574390417396L;

    private final Set<ValidationError> validationErrors;

    public ValidationException(Set<ValidationError> validationErrors) {
        super(validationErrors.toString());
        this.validationErrors = validationErrors;
    }

    public Set<ValidationError> getValidationErrors() {
        return validationErrors;
    }

}
