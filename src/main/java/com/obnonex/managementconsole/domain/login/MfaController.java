/*
 * Handles POST on /api/auth/mfa by checking the submitted code for the current user through
 * OtpMfaService. It returns the access token as plain text, and sends the refresh cookie only when
 * the result carries one.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.annotations.CurrentUser;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.ResponseEntity.BodyBuilder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/auth/mfa", produces = MediaType.TEXT_PLAIN_VALUE)
public class MfaController {

    @Autowired
    private OtpMfaService mfaService;

    @PostMapping
    public ResponseEntity<String> verify(@Valid @RequestBody MfaVerificationRequest request, 
    		@CurrentUser UserAccount user) {
        // The request body has already passed bean validation because of @Valid; the user comes
        // from the @CurrentUser resolver.
        LoginResponse loginState = mfaService.verify(user, request.getCode());
        
        BodyBuilder response = ResponseEntity.ok();
        // The cookie header goes onto the same builder that later builds the body. Without a
        // refresh cookie the reply is a plain 200 with just the token.
        loginState.getRefreshCookie().ifPresent(refreshCookie -> 
        	response.header(HttpHeaders.SET_COOKIE, refreshCookie));
        return response.body(loginState.getAccessToken());
    }
	
}
