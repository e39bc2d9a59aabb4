/*
 * Counts events per severity, keeping the order in which severities were added, and sums those
 * counts on demand.
 */
package com.obnonex.managementconsole.domain.report;

import armrlang.api.core.ArmrSeverity;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeveritySummary {

    public static final SeveritySummary EMPTY = new SeveritySummary();

    private final Map<ArmrSeverity, Long> severityCounts = new LinkedHashMap<>();

    /**
     * Adding a severity again replaces its count.
     */
    public void add(ArmrSeverity severity, long count) {
        this.severityCounts.put(severity, count);
    }

    /**
     * This is the number of distinct severities, not events: counts 3 and 2 give 2 here and 5 from
     * getTotalEvents.
     */
    public int getTotalSeverities() {
        return this.severityCounts.size();
    }

    public Map<ArmrSeverity, Long> getCounts() {
        return this.severityCounts;
    }

    public long getTotalEvents() {
        return this.severityCounts.values().stream().mapToLong(Long::valueOf).sum();
    }

}
