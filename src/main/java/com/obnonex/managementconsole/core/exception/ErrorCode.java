/*
 * Codes that the exception handlers place in response bodies so clients can tell failures apart,
 * grouped by comments into areas such as authentication, password validation, uploads and
 * uniqueness. InvalidPasswordException and InvalidTokenException also use toString of a code as
 * their message, so renaming a constant changes those texts as well.
 */
package com.obnonex.managementconsole.core.exception;

/**
 * Management Console Error Codes.
 */
public enum ErrorCode {

    // Authentication
    PASSWORD_INVALID,
    /**
     * GlobalExceptionHandler sends this for a Spring Security LockedException, with status 401.
     */
    ACCOUNT_LOCKED,

    // Password Validation
    PASSWORD_HISTORY,
    PASSWORD_LENGTH_MIN,
    PASSWORD_UPPERCASE,
    PASSWORD_LOWERCASE,
    PASSWORD_NUMERIC,
    PASSWORD_SPECIAL,
    PASSWORD_PATTERN,

    // File Uploads
    CSV_TOO_MANY_RECORDS,
    CSV_UNKNOWN_FIELD,
    INVALID_ARMR_FILE,

    // Resource Uniqueness
    USERNAME_EXISTS,
    EMAIL_EXISTS,

    // Authentication
    LDAP_CONFIGURATION,
    LDAP_SERVER_TIMEOUT,

    // Mail
    MAIL_CONFIGURATION,

    // Field Validation
    MISSING_DATE,
    DATES_OVERLAP,
    MANDATORY_FIELD,
    FIELD_FORMAT,

    // Reporting
    UNKNOWN_SORT_PARAM,
    
    // Duplications
    DUPLICATED_POLICY,
    
    // Applications
    APPLICATIONS_APPLY_DETACH,
    
    // Instance order
    INCOMPATIBLE_PARAMETERS,
    
    // MODS
    DUPLICATED_MOD,
    MODS_ENABLE_DISABLE,
    RULES_ENABLE_DISABLE,

    // Instance status
    INVALID_INSTANCE_STATUS,

    // Duplicated Rule
    DUPLICATED_RULE,

    // Duplicated Application
    DUPLICATED_APPLICATION,
    /**
     * Sent with status 504 whenever a ConnectException reaches GlobalExceptionHandler.
     */
    ES_UNAVAILABLE,
    
    // Token Errors
    TOKEN_EXPIRED,
    /**
     * Also the fixed message of every InvalidTokenException, whichever code that exception
     * carries.
     */
    TOKEN_INVALID,
    TOKEN_UNKNOWN,

    WEBHOOK_ERROR,

    // Team
    DUPLICATED_TEAM,
    DUPLICATED_SAML_PROVIDER,

    // Multi-tenancy
    INVALID_ORG_ID,

    // Permissions
    ACCESS_DENIED
}
