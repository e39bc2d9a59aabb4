/*
 * Loads and stores SamlSettings under /api/system-settings/saml through SystemSettingService. The
 * PUT body must pass @Valid, so a USERS_CREATED mode without a positive default role id is refused
 * before the service runs. No multitenancy condition applies, so the controller is always
 * registered.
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

@RestController
@RequestMapping(value = "/api/system-settings/saml", produces = APPLICATION_JSON_VALUE)
public class SamlSystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @GetMapping
    public SamlSettings getSamlSettings() {
        return systemSettingService.loadSamlSettings();
    }

    @PutMapping
    public SamlSettings updateSamlSettings(@Valid @RequestBody SamlSettings settings) {
        return systemSettingService.updateSamlSettings(settings);
    }

}
