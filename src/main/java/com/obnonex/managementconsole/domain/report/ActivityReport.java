/*
 * Combines per-category activity counts with one page of activity records, so both can be returned
 * as a single report.
 */
package com.obnonex.managementconsole.domain.report;

import java.util.List;

import org.springframework.data.domain.Page;

public class ActivityReport {

    private final List<ActivityCount> eventsCount;
    private final Page<ApplicationActivity> activities;

    public ActivityReport(List<ActivityCount> eventsCount, Page<ApplicationActivity> activities) {
        this.eventsCount = eventsCount;
        this.activities = activities;
    }

    public List<ActivityCount> getEventsCount() {
        return eventsCount;
    }

    public Page<ApplicationActivity> getActivities() {
        return activities;
    }
}
