package com.obnonex.managementconsole.domain.instance;

/**
 * Stored by name in the discovery_status column, so renaming a constant breaks rows already saved.
 */
public enum InstanceDiscoveryStatus {

    // *****************************************************************************************************************
    // Statuses
    // *****************************************************************************************************************

    /**
     * Discovery not started
     */
    NONE,
    /**
     * Discovery is started (activated)
     */
    ACTIVATED,
    /**
     * Discovery is completed successfully
     */
    @SuppressWarnings("unused")
    DISCOVERY_COMPLETE,
    /**
     * Discovery events were sent to the server
     */
    @SuppressWarnings("unused")
    SENDING_COMPLETE,
    /**
     * Discovery process finished with failure
     */
    @SuppressWarnings("unused")
    DISCOVERY_FAILED,
    /**
     * Could not send events to the server
     */
    @SuppressWarnings("unused")
    SENDING_FAILED;

}
