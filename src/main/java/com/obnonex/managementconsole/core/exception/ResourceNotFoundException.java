/*
 * An unchecked exception carrying only a message. GlobalExceptionHandler maps it to 404 with an
 * empty body.
 */
package com.obnonex.managementconsole.core.exception;

public class ResourceNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -7526026550356434423L;

    public ResourceNotFoundException(String message) {
        super(message);
    }

}
