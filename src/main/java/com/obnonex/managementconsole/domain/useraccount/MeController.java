/*
 * Serves the current user's own account at /api/users/me: read and update the profile, change
 * theme, change password and log out. Each endpoint delegates to MeService. The controller adds
 * request validation and, on logout, expires the refresh-token cookie in the response.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.GroupValidator;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/users/me", produces = "application/json")
public class MeController {

    @Autowired
    private MeService meService;

    @GetMapping
    public UserAccount getMe() {
        return meService.getMe();
    }

    @PutMapping
    public UserAccount updateMe(@RequestBody UpdateMeRequest updateMeRequest) {
        // This validates only the constraints in the FieldsFormat group, failing with
        // FIELD_FORMAT, so other constraint groups on the request are not checked at this point.
        GroupValidator.validateFields(updateMeRequest, ErrorCode.FIELD_FORMAT, BaseUserAccountRequest.FieldsFormat.class);
        return meService.updateMe(updateMeRequest);
    }

    @PutMapping("/theme")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void changeTheme(@Valid @RequestBody UpdateThemeRequest updateThemeRequest) {
        meService.updateTheme(updateThemeRequest);
    }

    @PutMapping("/password")
    public void changePassword(@Valid @RequestBody ChangePasswordRequest changePasswordRequest) {
        UserAccount user = meService.changePassword(changePasswordRequest);

        // A null from changePassword is treated as a missing session and reported as bad
        // credentials, so the client must log in again.
        if (user == null) {
            throw new BadCredentialsException("Session not found. Please login again.");
        }
    }

    @DeleteMapping("/logout")
    public ResponseEntity logout() {
        meService.logout();

        // also include a call to delete the refresh token cookie
        String responseCookie =
                ResponseCookie.from("session_refresh")
                        .maxAge(0L)
                        .path("/api/auth/refresh")
                        .build()
                        .toString();

        // Browsers drop a cookie given Max-Age 0 only when its name and path match the stored one,
        // so session_refresh and /api/auth/refresh must stay in step with where the refresh cookie
        // is issued.
        return ResponseEntity.ok()
                .header(HttpHeaders.SET_COOKIE, responseCookie)
                .build();
    }
}
