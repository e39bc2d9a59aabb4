/*
 * Adds an optional time unit for aggregating results on top of the date range kept by DatesFilter,
 * with a check that callers run when a unit is required.
 */
package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Optional;

/**
 *  Abstract filters for time-aggregated data
 */
public abstract class TimeAggregatedFilter extends DatesFilter {
    private ChronoUnit unit;

    public TimeAggregatedFilter() {
        super();
    }

    public TimeAggregatedFilter(LocalDate fromDate) {
        super(fromDate);
    }

    public Optional<ChronoUnit> getUnit() {
        return Optional.ofNullable(unit);
    }

    public void setUnit(ChronoUnit unit) {
        this.unit = unit;
    }

    /**
     * When no unit is set, throws a ValidationException carrying one MANDATORY_FIELD error for the
     * field name unit; any ChronoUnit value passes.
     */
    public void validateUnit() {
        if (getUnit().isEmpty()) {
            throw new ValidationException(Collections.singleton(new ValidationError(ErrorCode.MANDATORY_FIELD, "unit")));
        }
    }
}
