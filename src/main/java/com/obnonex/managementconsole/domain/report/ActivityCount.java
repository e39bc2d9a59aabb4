package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.notification.NotificationType;

/**
 * Number of activities of one notification type, a row of the activity report.
 */
public class ActivityCount {

    private final NotificationType type;

    private final long count;

    public ActivityCount(NotificationType type, long count) {
        this.type = type;
        this.count = count;
    }

    public NotificationType getType() {
        return type;
    }

    public long getCount() {
        return count;
    }
}
