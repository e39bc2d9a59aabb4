/*
 * Bean-validated body for creating or updating an application, with the optional team id inherited
 * from TeamAssignmentRequest. Name and operating system are required. Policy, discovery switch and
 * purge interval are read through Optional getters, so consumers see an explicit empty value when
 * the request leaves them out.
 */
package com.obnonex.managementconsole.domain.application;

import com.obnonex.managementconsole.domain.TeamAssignmentRequest;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Optional;

/**
 * Request body of application create and update. Absent policy id and purge interval clear them on
 * update.
 */
public class ApplicationRequest extends TeamAssignmentRequest {

    /**
     * Only null and length are checked, so an empty or blank name of up to 128 characters is
     * accepted.
     */
    @NotNull
    @Size(max = 128)
    private String name;

    /**
     * Description has no constraint and may be null or of any length.
     */
    private String description;

    @NotNull
    private OperatingSystem operatingSystem;

    /**
     * Database is optional, yet its getter returns it bare, so callers must handle null
     * themselves.
     */
    private Database database;

    private Integer policyId;

    /**
     * Left null when the request omits it; the getter turns that into Optional.empty().
     */
    private DiscoveryEnabled discoveryEnabled;

    @Min(1)
    private Integer purgeIntervalInHours;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(OperatingSystem operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public Optional<Integer> getPolicyId() {
        return Optional.ofNullable(policyId);
    }

    public void setPolicyId(Integer policyId) {
        this.policyId = policyId;
    }

    public Optional<DiscoveryEnabled> getDiscoveryEnabled() {
        return Optional.ofNullable(discoveryEnabled);
    }

    public void setDiscoveryEnabled(DiscoveryEnabled discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    public Optional<Integer> getPurgeIntervalInHours() {
        return Optional.ofNullable(purgeIntervalInHours);
    }

    public void setPurgeIntervalInHours(Integer purgeIntervalInHours) {
        this.purgeIntervalInHours = purgeIntervalInHours;
    }
}
