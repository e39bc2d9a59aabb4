/*
 * Immutable pair of an events batch size and a DiscoveryEnabled value, set once through the
 * constructor and read through getters. Neither value is checked, so either may be null, and
 * toString prints both.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;

public class AgentSettings {

    private final Integer eventsBatchSize;
    private final DiscoveryEnabled discoveryEnabled;

    public AgentSettings(Integer eventsBatchSize, DiscoveryEnabled discoveryEnabled) {
        this.eventsBatchSize = eventsBatchSize;
        this.discoveryEnabled = discoveryEnabled;
    }

    public Integer getEventsBatchSize() {
        return eventsBatchSize;
    }

    public DiscoveryEnabled getDiscoveryEnabled() {
        return discoveryEnabled;
    }

    @Override
    public String toString() {
        // Starts with the runtime class's simple name, giving for example
        // AgentSettings[eventsBatchSize=100, discoveryEnabled=...].
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[").append("eventsBatchSize=").append(eventsBatchSize);
        sb.append(", discoveryEnabled=").append(discoveryEnabled);
        sb.append("]");
        return sb.toString();
    }
}
