/*
 * Immutable reply to an agent status update. It holds the instance status, polling interval,
 * supported API and event versions, event batch size, instance name and discovery setting, all set
 * once through the constructor and exposed through getters for JSON.
 */
package com.obnonex.managementconsole.domain.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;

import java.util.List;

public class AgentStatusResponse {

    private final InstanceStatus status;
    private final Integer pollInterval;
    private final List<Integer> apiVersions;
    private final List<Integer> eventVersions;
    private final Integer eventsBatchSize;
    private final String name;
    private final DiscoveryEnabled discoveryEnabled;

    /**
     * Arguments are positional, and several share a type (Integer or List<Integer>), so swapping
     * two of them still compiles. Keep call sites in this order.
     */
    public AgentStatusResponse(final InstanceStatus status, final Integer pollInterval, final List<Integer> apiVersions,
                               final List<Integer> eventVersions, final Integer eventsBatchSize, final String name,
                               final DiscoveryEnabled discoveryEnabled) {
        this.status = status;
        this.pollInterval = pollInterval;
        this.apiVersions = apiVersions;
        this.eventVersions = eventVersions;
        this.eventsBatchSize = eventsBatchSize;
        this.name = name;
        this.discoveryEnabled = discoveryEnabled;
     }

    public InstanceStatus getStatus() {
        return status;
    }

    public Integer getPollInterval() {
        return pollInterval;
    }

    public List<Integer> getApiVersions() {
        return apiVersions;
    }

    public List<Integer> getEventVersions() {
        return eventVersions;
    }

    public Integer getEventsBatchSize() {
        return eventsBatchSize;
    }

    public String getName() {
        return name;
    }

    /**
     * Serialized under apiDiscovery, which matches the apiDiscovery prefix used in the request.
     */
    @JsonProperty("apiDiscovery")
    public DiscoveryEnabled getDiscoveryEnabled() {
        return discoveryEnabled;
    }
}
