/*
 * Optional criteria for an activity report, added to the date range inherited from DatesFilter.
 * Each getter wraps its field in an Optional, so any criterion left unset or set to null comes
 * back empty rather than null.
 */
package com.obnonex.managementconsole.domain.report;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.domain.DatesFilter;

import java.util.EnumSet;
import java.util.Optional;

public class ActivityReportFilter extends DatesFilter {

    private Integer applicationId;
    private Integer userId;
    private EnumSet<ArmrSeverity> severities;

    public Optional<Integer> getApplicationId() {
        return Optional.ofNullable(applicationId);
    }

    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }

    public Optional<Integer> getUserId() {
        return Optional.ofNullable(userId);
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * An absent set and a present empty EnumSet are different values here: only null gives
     * Optional.empty().
     */
    public Optional<EnumSet<ArmrSeverity>> getSeverities() {
        return Optional.ofNullable(severities);
    }

    public void setSeverities(EnumSet<ArmrSeverity> severities) {
        this.severities = severities;
    }
}
