/*
 * Lets a user whose password was rejected replace it using an INVALID_PASSWORD token and be logged
 * in straight away. ChangeInvalidPasswordService decodes the token, stores the new password and
 * runs an HTTP login with it. The controller turns the resulting LoginResponse into a plain-text
 * reply with an optional cookie header.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.domain.login.LoginResponse;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The responses are text/plain because the success body is the raw access token string, not JSON.
 */
@RestController
@RequestMapping(value = "/api/users/me/invalid-password", produces = "text/plain")
public class InvalidPasswordController {

    @Autowired
    private ChangeInvalidPasswordService changeInvalidPasswordService;

    /**
     * Verifies a token can be used to change a user's invalid password
     *
     * @param token
     * @throws InvalidTokenException
     */
    @GetMapping("/verify/{token}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void verifyToken(@PathVariable String token) throws InvalidTokenException {
        changeInvalidPasswordService.verifyToken(token);
    }

    /**
     * Change the invalid password for a user and log them in
     *
     * @param request
     * @throws InvalidTokenException
     */
    @PutMapping
    public ResponseEntity<String> changeInvalidPassword(@Valid @RequestBody TokenPasswordRequest request) throws InvalidTokenException {
        // The new password is used both to update the account and to log in, so the login succeeds
        // only with the password just stored.
        LoginResponse response = changeInvalidPasswordService.changeInvalidPassword(request.getToken(), request.getPassword());
        ResponseEntity.BodyBuilder responseBuilder =
                ResponseEntity.ok();
        // The refresh cookie is optional: when the login returns none, no Set-Cookie header is
        // added and only the access token is sent.
        response.getRefreshCookie().ifPresent(refreshCookie ->
                responseBuilder.header(HttpHeaders.SET_COOKIE, refreshCookie));
        // Status 200, with the access token alone as the body.
        return responseBuilder.body(response.getAccessToken());
    }
}
