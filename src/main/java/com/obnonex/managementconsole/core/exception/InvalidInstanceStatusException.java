/*
 * A checked exception carrying only a message. GlobalExceptionHandler answers it with 403 and no
 * body.
 */
package com.obnonex.managementconsole.core.exception;

public class InvalidInstanceStatusException extends Exception {

    private static final long serialVersionUID = 1106084580915402787L;

    public InvalidInstanceStatusException(String message) {
        super(message);
    }

}
