package com.obnonex.managementconsole.domain.instance;

/**
 * Stored by name in the event_write_status column; renaming a constant breaks existing rows.
 */
public enum InstanceEventWriteStatus {

    // *****************************************************************************************************************
    // Statuses
    // *****************************************************************************************************************

    /**
     * No events written yet
     */
    NONE,
    /**
     * Everything works ok!
     */
    OK,
    /**
     * Events were written but we don't know yet if they arrived to the server
     */
    AWAITING_DELIVERY,
    /**
     * Could not send events to the server
     */
    FAILED,
    /**
     * Write status is not known
     */
    UNKNOWN;

}
