/*
 * Immutable holder of a list of instance ids. The list reference is stored as given and returned
 * unchanged.
 */
package com.obnonex.managementconsole.domain.notification;

import java.util.List;

public class InstancesDeletedNotification {
    private final List<Integer> instanceIds;

    public InstancesDeletedNotification(List<Integer> instanceIds) {
        this.instanceIds = instanceIds;
    }

    public List<Integer> getInstanceIds() {
        return instanceIds;
    }
}
