/*
 * REST endpoints under /api/system-settings/mail-server that read, store, disable, test and delete
 * the mail server settings. The storage calls go straight to SystemSettingService, and their
 * result is returned as JSON. The test call goes to EmailService instead, together with the
 * signed-in user's account. Request bodies are checked against the MailServerSettings constraints
 * before a handler runs.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bean exists only when obnonex.multitenancy.enabled is set to false, so with that property
 * true or absent none of these paths are mapped.
 */
@RestController
@RequestMapping(value = "/api/system-settings/mail-server", produces = APPLICATION_JSON_VALUE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class EmailSystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private EmailService emailService;

    @GetMapping
    public MailServerSettings getEmailSettings() {
        return systemSettingService.loadEmailSettings();
    }

    @PutMapping
    public MailServerSettings updateEmailSettings(@Valid @RequestBody MailServerSettings settings) {
        return systemSettingService.updateEmailSettings(settings);
    }

    @PutMapping("/disabled")
    public MailServerSettings disableEmailSettings() {
        return systemSettingService.disableEmailSettings();
    }

    @PostMapping("/test")
    public MailServerSettings testEmailSettings(@Valid @RequestBody MailServerSettings settings) {
        // The current Authentication is cast to JwtAuthenticatedSession, so this handler relies on
        // the request having been authenticated as that session type.
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        UserAccount userAccount = ((JwtAuthenticatedSession) auth).getUserAccount();
        emailService.testEmailSettings(userAccount, settings);
        // The submitted settings come back unchanged, and this path stores nothing.
        return settings;
    }

    /**
     * Answers 204 with an empty body.
     */
    @DeleteMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteEmailSettings() {
        systemSettingService.deleteEmailSettings();
    }

}
