package com.obnonex.managementconsole.domain.discovery;

import jakarta.validation.constraints.NotNull;

/**
 * Request and response body of a discovery switch: the global one, an application's or an
 * instance's.
 */
public class DiscoverySettings {

    @NotNull
    private DiscoveryEnabled discoveryEnabled;

    public DiscoverySettings() {
    }

    public DiscoverySettings(DiscoveryEnabled discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    public DiscoveryEnabled getDiscoveryEnabled() {
        return discoveryEnabled;
    }

    public void setDiscoveryEnabled(DiscoveryEnabled discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }
}
