/*
 * Reads and replaces the security settings over HTTP as JSON, handing each call to
 * SystemSettingService, which keeps them as one JSON row under SECURITY_SETTINGS.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Security settings endpoints, registered whatever the multitenancy property says. A change takes
 * effect at the next sign-in.
 */
@RestController
@RequestMapping(value = "/api/system-settings/security", produces = APPLICATION_JSON_VALUE)
public class SecuritySystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @GetMapping
    public SecuritySettings getSecuritySettings() {
        // Gives null when no security row is stored yet, because this load passes no default.
        return systemSettingService.loadSecuritySettings();
    }

    @PutMapping
    public SecuritySettings updateSecuritySettings(@Valid @RequestBody SecuritySettings settings) {
        // A body that breaks its constraints is rejected before this runs; otherwise the same
        // object comes back after it is written whole over any stored row.
        return systemSettingService.updateSecuritySettings(settings);
    }

}
