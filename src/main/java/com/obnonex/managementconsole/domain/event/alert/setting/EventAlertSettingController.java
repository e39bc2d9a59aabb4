/*
 * REST endpoints that list all per-severity alert settings and update one of them. Both calls go
 * straight to EventAlertSettingService.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

import armrlang.api.core.ArmrSeverity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/event-alert-setting", produces = "application/json")
public class EventAlertSettingController {

    @Autowired
    private EventAlertSettingService eventAlertSettingService;

    @GetMapping
    public List<EventAlertSetting> getAll() {
        return eventAlertSettingService.getAll();
    }

    /**
     * The severity in the path picks the row to change. Any severity inside the body is not used
     * for the lookup.
     */
    @PutMapping("/{severity}")
    public void update(@PathVariable ArmrSeverity severity, @RequestBody EventAlertSetting eventAlertSetting) {
        eventAlertSettingService.update(severity, eventAlertSetting);
    }

}
