/*
 * Adds no state to ValidationException, so GlobalExceptionHandler answers it with 400 and its set
 * of validation errors as the body.
 */
package com.obnonex.managementconsole.core.exception;

import java.util.Set;

/**
 * Validation failure raised for password complexity rules.
 */
public class PasswordComplexityException extends ValidationException {

    private static final long serialVersionUID = 4808237452656527000L;

    public PasswordComplexityException(Set<ValidationError> validationErrors) {
        super(validationErrors);
    }

}
