package com.obnonex.managementconsole.domain.systemsetting;

/**
 * Key of a stored setting. PURGE_INTERVAL_DAYS holds a number; the others hold a settings object as
 * JSON.
 */
public enum SystemSettingCode {
    PURGE_INTERVAL_DAYS,
    SECURITY_SETTINGS,
    SAML_SETTINGS,
    MAIL_SERVER_SETTINGS,
    MC_ADDRESS_SETTINGS,
    LDAP_SERVER_SETTINGS,
    AGENT_SETTINGS
}
