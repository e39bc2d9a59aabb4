/*
 * Transactional service that reads alert settings and applies updates to the stored row for one
 * severity.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EventAlertSettingService {

    @Autowired
    private EventAlertSettingRepository repository;

    public List<EventAlertSetting> getAll() {
        return repository.findAll();
    }

    /**
     * Loads the stored setting and changes it in place. The entity is managed inside the
     * class-level transaction, so changes reach the database at commit without an explicit save.
     */
    public void update(ArmrSeverity severity, EventAlertSetting updatedEventAlertSetting) {
        EventAlertSetting existing = repository.findById(severity)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%s' doesn't exist.", severity)));
        if (updatedEventAlertSetting.isEnabled()) {
            existing.setEnabled(true);
            existing.setThreshold(updatedEventAlertSetting.getThreshold());
            existing.setIntervalInMinutes(updatedEventAlertSetting.getIntervalInMinutes());
            existing.setMethods(updatedEventAlertSetting.getMethods());
        } else {
            // Disabling only clears the flag, so the previous threshold, interval and methods are
            // kept and come back if the setting is enabled again.
            existing.setEnabled(false);
        }
    }

}
