/*
 * Turns exceptions escaping Spring MVC controllers into HTTP responses: each handler picks a
 * status and an optional body and hands both to handleAnyException. That shared method logs the
 * exception with the caller's user and address. It stamps the response with an X-WTK-ErrorId
 * header holding the same millisecond timestamp written to the log, so an id reported by a client
 * can be matched to a log line. Spring picks the handler whose declared type is closest to the
 * thrown exception, so the catch-all below answers only types no other method names.
 */
package com.obnonex.managementconsole.core.exception;

import armrlang.java.InvalidArmrAppException;
import armrlang.java.InvalidArmrSyntaxError;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.http.HttpServletRequest;

import java.net.ConnectException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.ldap.CommunicationException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authorization.AuthorizationDeniedException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.method.annotation.HandlerMethodValidationException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class GlobalExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * The fallback answers 500 with no body, so details of unexpected failures appear only in the
     * log.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<Object> handleException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.INTERNAL_SERVER_ERROR, null);
    }

    /**
     * Subclasses call this so every response is logged and given an error id in the same way. A
     * null responseBody gives an empty body.
     */
    protected ResponseEntity<Object> handleAnyException(Exception e, HttpServletRequest request, HttpStatus httpStatus, Object responseBody) {
        long ts = System.currentTimeMillis();
        logException(e,request,ts);

        return ResponseEntity
                .status(httpStatus)
                // The timestamp identifies the logged error
                .header("X-WTK-ErrorId", String.valueOf(ts))
                .body(responseBody);
    }

    /**
     * Logs the exception at error level with the request's user and origin.
     */
    private void logException(Exception e, HttpServletRequest request, long ts) {
        // Five placeholders take the first five arguments, and the trailing exception is logged
        // with its stack trace. getRemoteUser is null when the request is unauthenticated.
        LOG.error("{}({}) by user '{}' from {}({}):",
                e.getClass().getSimpleName(),
                ts,
                request.getRemoteUser(),
                request.getRemoteHost(),request.getRemoteAddr(),
                e);
    }

    /**
     * For these argument and parsing failures the exception's own message becomes the body, with
     * status 400.
     */
    @ExceptionHandler({MethodArgumentNotValidException.class, IllegalArgumentException.class, HttpMessageNotReadableException.class,
            HandlerMethodValidationException.class })
    public ResponseEntity<Object> handleMethodArgumentNotValidException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, e.getMessage());
    }

    /**
     * PasswordComplexityException and any other ValidationException subclass land here, with the
     * set of validation errors as the body.
     */
    @ExceptionHandler(ValidationException.class)
    public ResponseEntity<Object> handleValidationException(ValidationException e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, e.getValidationErrors());
    }

    @ExceptionHandler(InvalidArmrAppException.class)
    public ResponseEntity<Object> handleInvalidArmrAppException(InvalidArmrAppException e, HttpServletRequest request) {
        // Both ARMR failures are reported as INVALID_ARMR_FILE, with the exception's message
        // passed along in an ArmrParsingError.
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, new ArmrParsingError(ErrorCode.INVALID_ARMR_FILE, e.getMessage()));
    }

    @ExceptionHandler(InvalidArmrSyntaxError.class)
    public ResponseEntity<Object> handleInvalidArmrSyntaxError(InvalidArmrSyntaxError e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, new ArmrParsingError(ErrorCode.INVALID_ARMR_FILE, e.getMessage()));
    }

    @ExceptionHandler(DuplicatedEntityException.class)
    public ResponseEntity<Object> handleDuplicatedEntityException(DuplicatedEntityException e, HttpServletRequest request) {
        // The body comes from the exception's getBody(), built from the code and message it was
        // constructed with.
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, e.getBody());
    }

    @ExceptionHandler(InvalidOperationException.class)
    public ResponseEntity<Object> handleInvalidOperationException(InvalidOperationException e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, e.getBody());
    }

    /**
     * These authentication failures get 401 and no body, so clients cannot tell them apart.
     * LockedException and InvalidPasswordException are also account-status exceptions but have
     * their own handlers with bodies.
     */
    @ExceptionHandler({BadCredentialsException.class, JwtException.class, UsernameNotFoundException.class, DisabledException.class, AuthenticationServiceException.class})
    public ResponseEntity<Object> handleUnauthorizedException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.UNAUTHORIZED, null);
    }

    @ExceptionHandler(InvalidPasswordException.class)
    public ResponseEntity<Object> handleInvalidPasswordException(InvalidPasswordException e, HttpServletRequest request) {
        // The body pairs PASSWORD_INVALID with the token held by the exception.
        return handleAnyException(e, request, HttpStatus.UNAUTHORIZED, new ErrorTokenResponseBody(ErrorCode.PASSWORD_INVALID, e.getToken()));
    }

    @ExceptionHandler(LockedException.class)
    public ResponseEntity<Object> handleAccountLockedException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.UNAUTHORIZED, new ErrorResponseBody(ErrorCode.ACCOUNT_LOCKED));
    }

    @ExceptionHandler(CommunicationException.class)
    public ResponseEntity<Object> handleCommunicationException(CommunicationException e, HttpServletRequest request) {
        // Any LDAP CommunicationException is reported as LDAP_SERVER_TIMEOUT with 401, whatever
        // the underlying failure was.
        return handleAnyException(e, request, HttpStatus.UNAUTHORIZED, new ErrorResponseBody(ErrorCode.LDAP_SERVER_TIMEOUT));
    }

    @ExceptionHandler({AccessDeniedException.class, AuthorizationDeniedException.class})
    public ResponseEntity<Object> handleAccessDeniedException(Exception e, HttpServletRequest request) {
        // Both Spring Security denial types give 403, with ACCESS_DENIED and the exception's
        // message.
        return handleAnyException(e, request, HttpStatus.FORBIDDEN, new ErrorResponseBody(ErrorCode.ACCESS_DENIED, e.getMessage()));
    }

    @ExceptionHandler(TooManyRecordsException.class)
    public ResponseEntity<Object> handleTooManyRecordsException(TooManyRecordsException e, HttpServletRequest request) {
        // Answered with 403 rather than 400, with the exception's single validation error as the
        // body.
        return handleAnyException(e, request, HttpStatus.FORBIDDEN, e.getValidationError());
    }
    
    @ExceptionHandler(InvalidInstanceStatusException.class)
    public ResponseEntity<Object> handleInvalidInstanceStatusException(InvalidInstanceStatusException e, HttpServletRequest request) {
        // A checked exception answered with 403 and no body, so its message appears only in the
        // log.
        return handleAnyException(e, request, HttpStatus.FORBIDDEN, null);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<Object> handleResourceNotFoundException(Exception e, HttpServletRequest request) {
        return handleAnyException(e, request, HttpStatus.NOT_FOUND, null);
    }

    /**
     * When an exception handler rethrows the exception it was given, Spring passes it on to its
     * other resolvers, so a missing static resource gets their response rather than the logged 500
     * from the catch-all.
     */
    @ExceptionHandler(NoResourceFoundException.class)
    public final ResponseEntity<Object> handleNoResourceFoundException(Exception ex) throws Exception {
        // Rethrown so that it is not handled by the generic Exception handler
        throw ex;
    }


    @ExceptionHandler(ConnectException.class)
    public ResponseEntity<Object> handleConnectException(ConnectException e, HttpServletRequest request) {
        // Any ConnectException, whichever connection failed, is reported as ES_UNAVAILABLE with
        // 504.
        return handleAnyException(e, request, HttpStatus.GATEWAY_TIMEOUT, new ErrorResponseBody(ErrorCode.ES_UNAVAILABLE));
    }

    @ExceptionHandler(InvalidTokenException.class)
    public ResponseEntity<Object> handleInvalidTokenException(InvalidTokenException e, HttpServletRequest request) {
        // The body uses the code stored in the exception, such as TOKEN_EXPIRED or TOKEN_UNKNOWN,
        // not its fixed TOKEN_INVALID message.
        return handleAnyException(e, request, HttpStatus.BAD_REQUEST, new ErrorResponseBody(e.getErrorCode()));
    }

}
