/*
 * Exposes two endpoints under /api/users/me/create-password that let a user set a password with a
 * SET_PASSWORD token: one only checks the token, the other also sets the password. Both delegate
 * to CreatePasswordService. That service decodes the token, sets the tenant from it, and rejects
 * unknown, expired, malformed or wrongly typed tokens with InvalidTokenException.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.InvalidTokenException;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bean is created only when obnonex.multitenancy.enabled is exactly "true"; under any other
 * value these routes are not registered at all.
 */
@RestController
@RequestMapping("/api/users/me/create-password")
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class CreatePasswordController {

    @Autowired
    private CreatePasswordService createPasswordService;

    /**
     * Verifies a token can be used to create a user's password
     *
     * @param token
     * @throws InvalidTokenException
     */
    @GetMapping("/verify/{token}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void verifyToken(@PathVariable String token) throws InvalidTokenException {
        // Returns 204 with no body if the token passes; a bad token surfaces as the
        // InvalidTokenException from decodeToken.
        createPasswordService.verifyToken(token);
    }

    /**
     * Create the password for a user
     *
     * @param request
     * @throws InvalidTokenException
     */
    @PutMapping("/create")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void createPassword(@Valid @RequestBody TokenPasswordRequest request) throws InvalidTokenException {
        // @Valid runs the request's validation constraints first. The token is decoded and checked
        // again here rather than relying on an earlier verify call.
        createPasswordService.createPassword(request.getToken(), request.getPassword());
    }
}
