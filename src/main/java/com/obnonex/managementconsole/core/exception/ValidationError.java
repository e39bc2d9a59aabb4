/*
 * One failed validation: the error code and, where there is one, the field or the limit it names.
 * Equal errors are kept once in a set.
 */
package com.obnonex.managementconsole.core.exception;

import java.util.Objects;

public class ValidationError {

    private final ErrorCode errorCode;

    private final Object value;

    public ValidationError(ErrorCode errorCode) {
        this(errorCode, (Object) null);
    }

    public ValidationError(ErrorCode errorCode, String field) {
        this(errorCode, (Object) field);
    }

    public ValidationError(ErrorCode errorCode, Integer limit) {
        this(errorCode, (Object) limit);
    }

    private ValidationError(ErrorCode errorCode, Object value) {
        this.errorCode = errorCode;
        this.value = value;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValidationError other && errorCode == other.errorCode && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorCode, value);
    }

}
