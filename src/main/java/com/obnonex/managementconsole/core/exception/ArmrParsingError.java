/*
 * Response body for a rules text that does not parse: the error code and the parser's message.
 */
package com.obnonex.managementconsole.core.exception;

public class ArmrParsingError extends ErrorResponseBody {

    public ArmrParsingError(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

}
