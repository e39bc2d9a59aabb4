package com.obnonex.managementconsole.domain.report;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event counts per HTTP endpoint, keyed "METHOD path" (e.g. "POST /login"), in insertion order.
 * total is the number of endpoints of all pages, set on its own.
 */
public class EndpointSummary {

    public static final EndpointSummary EMPTY = new EndpointSummary();

    private long total = 0L;
    private final Map<String, Long> endpointCounts = new LinkedHashMap<>();

    public void add(String endpoint, long count) {
        this.endpointCounts.put(endpoint, count);
    }

    public long getTotalEndpoints() {
        return this.total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public Map<String, Long> getCounts() {
        return this.endpointCounts;
    }
}
