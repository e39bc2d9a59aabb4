/*
 * Maps GET and PUT on /api/system-settings/mc-address to loading and storing McAddressSettings
 * through SystemSettingService, returning the service's result as JSON. The PUT body must meet
 * every host and port constraint before the service sees it.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Registered only when obnonex.multitenancy.enabled is explicitly false. With the property missing
 * or true, neither endpoint is mapped.
 */
@RestController
@RequestMapping(value = "/api/system-settings/mc-address", produces = APPLICATION_JSON_VALUE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class McAddressSystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @GetMapping
    public McAddressSettings getMcAddressSettings() {
        return systemSettingService.loadMcAddressSettings();
    }

    @PutMapping
    public McAddressSettings updateMcAddressSettings(@Valid @RequestBody McAddressSettings settings) {
        return systemSettingService.updateMcAddressSettings(settings);
    }

}
