/*
 * Immutable holder of a list of application ids. The list reference is stored as given, so later
 * changes by the caller show through.
 */
package com.obnonex.managementconsole.domain.notification;

import java.util.List;

public class ApplicationIdsNotification {
    private final List<Integer> applicationIds;

    public ApplicationIdsNotification(List<Integer> applicationIds) {
        this.applicationIds = applicationIds;
    }

    public List<Integer> getApplicationIds() {
        return applicationIds;
    }
}
