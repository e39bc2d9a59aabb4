/*
 * Finds, saves and deletes stored settings by their code.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SystemSettingRepository extends JpaRepository<SystemSetting, SystemSettingCode> {
}
