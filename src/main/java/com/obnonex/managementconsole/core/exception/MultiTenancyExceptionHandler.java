/*
 * Adds a 400 response carrying INVALID_ORG_ID for InvalidDataAccessResourceUsageException, active
 * only when obnonex.multitenancy.enabled is true. It extends GlobalExceptionHandler and has
 * highest precedence, so Spring consults it first, and its inherited handlers then answer every
 * other exception as well. Without multi-tenancy, these data-access errors fall through to the
 * generic 500 handler.
 */
package com.obnonex.managementconsole.core.exception;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", matchIfMissing = false, havingValue = "true")
@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class MultiTenancyExceptionHandler extends GlobalExceptionHandler {
    /**
     * Handle the situation where the user has provided an invalid organisationId to query against.
     */
    @ExceptionHandler(InvalidDataAccessResourceUsageException.class)
    public ResponseEntity<Object> handleInvalidDataAccessResourceUsageException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, new ErrorResponseBody(ErrorCode.INVALID_ORG_ID));
    }

}
