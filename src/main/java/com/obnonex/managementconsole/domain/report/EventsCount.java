/*
 * Carries the period and time unit of an event-count query, copied from an EventFilter. It also
 * holds the count map, which the caller fills in afterwards through setEventCountMap. Both dates
 * serialize to JSON as yyyy-MM-dd.
 */
package com.obnonex.managementconsole.domain.report;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.obnonex.managementconsole.domain.event.EventFilter;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

public class EventsCount {
    @JsonFormat(pattern="yyyy-MM-dd")
    private final LocalDate fromDate;
    @JsonFormat(pattern="yyyy-MM-dd")
    private final LocalDate toDate;
    private final ChronoUnit unit;
    /**
     * Null until setEventCountMap is called; the caller chooses the key format.
     */
    private Map<String, Long> eventCountMap;

    /**
     * Calls get() on each filter value, so the filter must already carry a from date, a to date
     * and a unit, or construction fails.
     */
    public EventsCount(final EventFilter eventFilter) {
        this.fromDate = eventFilter.getFromDate().get();
        this.toDate = eventFilter.getToDate().get();
        this.unit = eventFilter.getUnit().get();
    }

    public Map<String, Long> getEventCountMap() {
        return eventCountMap;
    }

    public void setEventCountMap(Map<String, Long> eventCountMap) {
        this.eventCountMap = eventCountMap;
    }

    @Override
    public String toString() {
        return "EventsCount{" +
                "fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", unit=" + unit +
                ", eventCountMap=" + eventCountMap +
                '}';
    }
}
