/*
 * Carries the criteria of an event query bound from request parameters, each exposed as an
 * Optional so buildQuery adds a clause only when it is present. The plain date bounds come from
 * TimeAggregatedFilter and meet the date-time bounds here in buildQuery. validateMandatoryDates is
 * for callers that need both plain dates.
 */
package com.obnonex.managementconsole.domain.event;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;
import com.obnonex.managementconsole.domain.TimeAggregatedFilter;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Optional;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Criteria of an event query; a criterion left null adds no condition. A date-time bound wins over
 * the date bound of the same side.
 */
public class EventFilter extends TimeAggregatedFilter {

    /**
     * Bound from an ISO-8601 date-time with offset; the offset is kept and becomes an instant in
     * the query.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private ZonedDateTime fromDateTime;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private ZonedDateTime toDateTime;

    private ArmrSeverity severity;
    private EventType eventType;
    /**
     * Free text compared as an exact, case-sensitive term.
     */
    private String outcome;
    /**
     * Primitive, so it is false when the parameter is absent.
     */
    private boolean isHttpRequest;

    public Optional<ZonedDateTime> getFromDateTime() {
        return Optional.ofNullable(fromDateTime);
    }

    public void setFromDateTime(ZonedDateTime fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public Optional<ZonedDateTime> getToDateTime() {
        return Optional.ofNullable(toDateTime);
    }

    public void setToDateTime(ZonedDateTime toDateTime) {
        this.toDateTime = toDateTime;
    }

    public Optional<ArmrSeverity> getSeverity() {
        return Optional.ofNullable(severity);
    }

    public void setSeverity(ArmrSeverity severity) {
        this.severity = severity;
    }

    public Optional<EventType> getEventType() {
        return Optional.ofNullable(eventType);
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Optional<String> getOutcome() {
        return Optional.ofNullable(outcome);
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    /**
     * True keeps only the events of an HTTP request (those with a request path).
     */
    public boolean isHttpRequest() {
        return isHttpRequest;
    }

    /**
     * By bean naming this setter binds a parameter called "isHttpRequest".
     */
    public void setIsHttpRequest(boolean isHttpRequest) {
        this.isHttpRequest = isHttpRequest;
    }

    /**
     * Reports only one missing date: when both are absent the error names fromDate.
     */
    public void validateMandatoryDates() {
        if (getFromDate().isEmpty() || getToDate().isEmpty()) {
            throw new ValidationException(Collections.singleton(
                    new ValidationError(ErrorCode.MISSING_DATE, getFromDate().isEmpty() ? "fromDate" : "toDate")));
        }
    }
}
