/*
 * Reads and updates the event settings under /api/system-settings/event-settings by passing them
 * to SystemSettingService and returning its result. Unlike the mail, LDAP and address controllers,
 * it has no multitenancy condition, so it is always registered.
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
@RequestMapping(value = "/api/system-settings/event-settings", produces = APPLICATION_JSON_VALUE)
public class EventSystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @GetMapping
    public EventSettings getEventSettings() {
        return systemSettingService.loadEventSettings();
    }

    @PutMapping
    public EventSettings updateEventSettings(@Valid @RequestBody EventSettings settings) {
        return systemSettingService.updateEventSettings(settings);
    }

}
