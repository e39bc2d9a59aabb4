/*
 * A request signature that is missing, malformed or does not match.
 */
package com.obnonex.managementconsole.core.exception;

public class SignatureException extends Exception {

    private static final long serialVersionUID = -1180214957291864315L;

    public SignatureException(String message) {
        super(message);
    }

}
