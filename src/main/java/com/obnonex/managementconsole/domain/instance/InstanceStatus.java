/*
 * Defines the lifecycle states of an instance, two of them deprecated.
 */
package com.obnonex.managementconsole.domain.instance;

import java.util.EnumSet;

public enum InstanceStatus {
    UNASSIGNED,
    @Deprecated
    RULES_OUT_OF_SYNC,
    RULES_UPDATE_PENDING,
    RULES_IN_SYNC,
    @Deprecated
    DELETED;

    /**
     * Groups every status except UNASSIGNED and DELETED, including the deprecated
     * RULES_OUT_OF_SYNC.
     */
    public static final EnumSet<InstanceStatus> ASSIGNED = EnumSet.of(RULES_OUT_OF_SYNC, RULES_UPDATE_PENDING, RULES_IN_SYNC);
}
