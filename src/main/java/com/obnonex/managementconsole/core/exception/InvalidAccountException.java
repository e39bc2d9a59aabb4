/*
 * An account that exists but cannot sign in as it is; the SAML failure handler maps it to its own error page.
 */
package com.obnonex.managementconsole.core.exception;

import org.springframework.security.core.AuthenticationException;

public class InvalidAccountException extends AuthenticationException {

    private static final long serialVersionUID = 5031687244096532196L;

    public InvalidAccountException(String message) {
        super(message);
    }

}
