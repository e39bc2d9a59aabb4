/*
 * Provisioning modes; USERS_CREATED requires a positive default role id in SamlSettings.
 */
package com.obnonex.managementconsole.domain.systemsetting;

public enum SamlUserProvisioningMode {
    USERS_PRECONFIGURED,
    USERS_CREATED
}
