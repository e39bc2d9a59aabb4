/*
 * Holds optional instance, application and free-text search criteria on top of the
 * time-aggregation and date filters it inherits; unset criteria read back as empty Optionals so
 * callers can skip them.
 */
package com.obnonex.managementconsole.domain;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 *  Abstract filters for documents
 */
public abstract class AbstractDocumentFilter extends TimeAggregatedFilter {

    private List<Integer> instanceIds;
    private List<Integer> applicationIds;

    private String search;

    /**
     * An empty list still comes back as a present Optional, so only null means no instance filter.
     */
    public Optional<List<Integer>> getInstanceIds() {
        return Optional.ofNullable(instanceIds);
    }

    public void setInstanceIds(List<Integer> instanceIds) {
        this.instanceIds = instanceIds;
    }

    /**
     * Replaces any list set earlier with an immutable one-element list; a later setInstanceIds
     * call replaces that in turn.
     */
    public void setInstanceId(Integer instanceId) {
        this.instanceIds = Collections.singletonList(instanceId);
    }

    public Optional<List<Integer>> getApplicationIds() {
        return Optional.ofNullable(applicationIds);
    }

    public void setApplicationIds(List<Integer> applicationIds) {
        this.applicationIds = applicationIds;
    }

    /**
     * Follows the same replacement rule as setInstanceId.
     */
    public void setApplicationId(Integer applicationId) {
        this.applicationIds = Collections.singletonList(applicationId);
    }

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
