/*
 * Holds an optional date range bound from ISO yyyy-MM-dd request parameters. The Optional getters
 * let a query add a condition for each bound that is set. validateDatesOverlap is the stricter
 * check, for callers that need both bounds.
 */
package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;

import org.springframework.format.annotation.DateTimeFormat;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Optional;

/**
 * Optional date range of a query; a bound left null adds no condition.
 */
public class DatesFilter {

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate fromDate;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate toDate;

    public DatesFilter() {
    }

    /**
     * Sets only a lower bound, which leaves the range open-ended.
     */
    public DatesFilter(LocalDate fromDate) {
        this.fromDate = fromDate;
    }

    public Optional<LocalDate> getFromDate() {
        return Optional.ofNullable(fromDate);
    }

    public void setFromDate(LocalDate fromDate) {
        this.fromDate = fromDate;
    }

    public Optional<LocalDate> getToDate() {
        return Optional.ofNullable(toDate);
    }

    public void setToDate(LocalDate toDate) {
        this.toDate = toDate;
    }

    /**
     * Both bounds are required, and the range may not end before it starts.
     */
    public void validateDatesOverlap() {
        // When both bounds are missing, the error names fromDate, because that field is tested
        // first.
        if (fromDate == null || toDate == null) {
            throw new ValidationException(Collections.singleton(
                    new ValidationError(ErrorCode.MISSING_DATE, fromDate == null ? "fromDate" : "toDate")));
        }
        // Equal bounds pass, so a range of a single day is accepted.
        if (toDate.isBefore(fromDate)) {
            throw new ValidationException(Collections.singleton(new ValidationError(ErrorCode.DATES_OVERLAP)));
        }
    }
}
