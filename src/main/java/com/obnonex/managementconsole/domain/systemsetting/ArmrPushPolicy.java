package com.obnonex.managementconsole.domain.systemsetting;

/**
 * Pairs whether ArmR pushing is on with whether the cluster is enabled, as three states.
 */
public enum ArmrPushPolicy {
    OFF,            // ArmR pushing is not enabled
    ON_DISABLED,    // ArmR pushing is enabled, but cluster is disabled
    ON_ENABLED      // ArmR pushing is enabled, and cluster is enabled
}
