/*
 * Carries optional criteria for instance queries; each getter wraps its field in Optional, so an
 * unset criterion reads as empty instead of null. Single-value setters such as setApplicationId
 * replace the list with a one-element list, so singular and plural request parameters fill the
 * same criterion.
 */
package com.obnonex.managementconsole.domain.instance;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class InstanceFilter {
    private List<Integer> applicationIds;
    private InstanceStatus status;
    /**
     * Boolean wrappers here and below keep null distinct from false, and null reads as an empty
     * Optional.
     */
    private Boolean assigned;
    private List<Integer> instanceIds;
    private String search;
    private Boolean deleted;
    private Boolean hasDiscoveryTimestamp;
    private List<Integer> teamIds;

    public Optional<List<Integer>> getApplicationIds() {
        return Optional.ofNullable(applicationIds);
    }

    public void setApplicationId(Integer applicationId) {
        // The one-element list is immutable and replaces any list set before, so whichever of this
        // and setApplicationIds runs last decides the criterion.
        applicationIds = Collections.singletonList(applicationId);
    }

    public void setApplicationIds(List<Integer> applicationIds) {
        this.applicationIds = applicationIds;
    }

    public Optional<InstanceStatus> getStatus() {
        return Optional.ofNullable(status);
    }

    public void setStatus(InstanceStatus status) {
        this.status = status;
    }

    public Optional<Boolean> getAssigned() {
        return Optional.ofNullable(assigned);
    }

    public void setAssigned(Boolean assigned) {
        this.assigned = assigned;
    }

    public Optional<List<Integer>> getInstanceIds() {
        return Optional.ofNullable(instanceIds);
    }

    public void setInstanceId(Integer instanceId) {
        instanceIds = Collections.singletonList(instanceId);
    }

    public void setInstanceIds(List<Integer> instanceIds) {
        this.instanceIds = instanceIds;
    }

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public Optional<Boolean> getDeleted() {
        return Optional.ofNullable(deleted);
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Optional<Boolean> getHasDiscoveryTimestamp() {
        return Optional.ofNullable(hasDiscoveryTimestamp);
    }

    public void setHasDiscoveryTimestamp(Boolean hasDiscoveryTs) {
        this.hasDiscoveryTimestamp = hasDiscoveryTs;
    }

    public Optional<List<Integer>> getTeamIds() {
        return Optional.ofNullable(teamIds);
    }

    public void setTeamId(Integer teamId) {
        // Called with null, this stores a list holding one null, so getTeamIds returns a present
        // Optional rather than an empty one.
        this.teamIds = Collections.singletonList(teamId);
    }

    public void setTeamIds(List<Integer> teamIds) {
        this.teamIds = teamIds;
    }
}
