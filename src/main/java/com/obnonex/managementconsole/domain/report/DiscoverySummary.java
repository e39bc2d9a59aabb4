/*
 * Holds an unchangeable count of unique endpoints, fixed when the object is built.
 */
package com.obnonex.managementconsole.domain.report;

public class DiscoverySummary {

    private final long uniqueEndpoints;

    public DiscoverySummary(long uniqueEndpoints) {
        this.uniqueEndpoints = uniqueEndpoints;
    }

    public long getUniqueEndpoints() {
        return uniqueEndpoints;
    }
}
