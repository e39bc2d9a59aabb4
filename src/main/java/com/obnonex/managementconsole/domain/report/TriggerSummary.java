/*
 * Holds per-trigger counts in insertion order plus a separately set total. Adding a trigger again
 * replaces its count, and the total is never derived from the map.
 */
package com.obnonex.managementconsole.domain.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class TriggerSummary {

    public static final TriggerSummary EMPTY = new TriggerSummary();

    private long total = 0L;
    private Map<String, Long> triggerCounts = new LinkedHashMap<>();

    public void add(String trigger, long count) {
        this.triggerCounts.put(trigger, count);
    }

    public long getTotalTriggers() {
        return this.total;
    }

    public Map<String, Long> getCounts() {
        return this.triggerCounts;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
