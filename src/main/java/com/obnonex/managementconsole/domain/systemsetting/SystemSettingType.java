package com.obnonex.managementconsole.domain.systemsetting;

/**
 * Form of a stored setting's value: a plain number, or a settings object as JSON.
 */
public enum SystemSettingType {
    INTEGER,
    JSON
}
