/*
 * REST endpoints under /api/users/me/unlock. A PUT with a body asks for an unlock email, and a PUT
 * with a token in the path performs the unlock. Both answer 204 No Content and hand the work to
 * UnlockAccountService.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.InvalidTokenException;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/users/me/unlock")
public class UnlockAccountController {

    @Autowired
    private UnlockAccountService unlockAccountService;

    @PutMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void requestUnlockEmail(@Valid @RequestBody final UnlockAccountRequest request) {
        unlockAccountService.requestUnlockEmail(request);
    }

    @PutMapping("/{token}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void unlock(@PathVariable final String token) throws InvalidTokenException {
        unlockAccountService.unlock(token);
    }

}
