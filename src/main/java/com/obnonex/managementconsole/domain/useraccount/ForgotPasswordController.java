/*
 * Handles the forgotten-password flow. One endpoint sends the reset email for a user in the
 * organisation named in the request; the other two take the token from that flow to verify it or
 * to set a new password. The email endpoint sets the tenant from the request's orgId and clears it
 * in a finally block. The token endpoints pass the token straight to ResetPasswordService.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/users/me", produces = "application/json")
public class ForgotPasswordController {

    @Autowired
    private MeService meService;

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private ResetPasswordService resetPasswordService;

    /**
     * Send forgotten password email.
     *
     * @param forgotPasswordRequest
     */
    @PutMapping("/forgotten-password")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void sendForgottenPasswordEmail(@Valid @RequestBody ForgotPasswordRequest forgotPasswordRequest) {
        // The tenant must be set before the service call so the user is looked up within the
        // organisation named in the request.
        multiTenancyService.setTenantByTenantIdStr(forgotPasswordRequest.getOrgId());
        try {
            meService.sendForgotPasswordEmail(forgotPasswordRequest);
        } finally {
            // Clearing in finally stops the tenant set above from outliving this call, even when
            // sendForgotPasswordEmail throws.
            multiTenancyService.clearTenant();
        }
    }

    /**
     * Verifies a token can be used to reset a user's password
     *
     * @param token
     * @throws InvalidTokenException
     */
    @GetMapping("/reset-password/verify/{token}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void verifyToken(@PathVariable String token) throws InvalidTokenException {
        // A 204 means the token was accepted; otherwise InvalidTokenException propagates to the
        // caller.
        resetPasswordService.verifyToken(token);
    }

    /**
     * Reset the password for a user
     *
     * @param request
     * @throws InvalidTokenException
     */
    @PutMapping("/reset-password")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void resetPassword(@Valid @RequestBody TokenPasswordRequest request) throws InvalidTokenException {
        // Validation of the body runs before this; the token is checked again inside
        // resetPassword, not taken from an earlier verify call.
        resetPasswordService.resetPassword(request.getToken(), request.getPassword());
    }


}
