package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.HashSet;
import java.util.Set;

public class GroupValidator {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Validates the request against the given validation groups and throws a {@link ValidationException}
     * if any fields are invalid
     *
     * @param request       a BaseRequest
     * @param errorCode     error code
     * @param groups        Validation groups
     * @throws ValidationException if any validators are violated
     */
    public static void validateFields(BaseRequest request, ErrorCode errorCode, Class<?>... groups) {
        // With no groups given, the validator checks the Default group only.
        Set<ConstraintViolation<BaseRequest>> constraintViolations = VALIDATOR.validate(request, groups);
        if (constraintViolations.isEmpty()) return;

        throw buildValidationException(errorCode, constraintViolations);
    }

    private static ValidationException buildValidationException(ErrorCode errorCode, Set<ConstraintViolation<BaseRequest>> constraintViolations) {
        // Violations on the same property path with equal ValidationError values collapse into one
        // entry, depending on ValidationError equality.
        Set<ValidationError> errors = new HashSet<>(constraintViolations.size());

        constraintViolations.forEach(constraintViolation ->
                errors.add(new ValidationError(errorCode, constraintViolation.getPropertyPath().toString())));

        return new ValidationException(errors);
    }
}
