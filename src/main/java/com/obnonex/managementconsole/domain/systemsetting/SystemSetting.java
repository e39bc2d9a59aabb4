/*
 * Maps one row of system_setting; the code is the key, so saving a setting whose code is already
 * stored replaces that row.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * One stored setting: one row per code, its value as text in the form its type names.
 */
@Entity
@Table(name = "system_setting")
public class SystemSetting extends BaseEntity<SystemSettingCode> {

    private static final long serialVersionUID = -4472946157410396383L;

    /**
     * Stored by enum name, so renaming a SystemSettingCode constant leaves its existing row
     * unmatched.
     */
    @Id
    @Enumerated(EnumType.STRING)
    @Column(name = "code")
    private SystemSettingCode id;

    @Enumerated(EnumType.STRING)
    private SystemSettingType type;

    /**
     * May be null; the service stores null for an unset purge interval.
     */
    private String value;

    public SystemSetting() {
    }

    public SystemSetting(SystemSettingCode id, SystemSettingType type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    @Override
    public SystemSettingCode getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
