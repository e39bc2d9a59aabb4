package com.obnonex.managementconsole.domain.agent;

import java.util.List;
import java.util.stream.Stream;

/**
 * Version enum representing the different agent API versions. It consists of a number (version)
 * and a list of all supported versions.
 */
public enum AgentAPIVersion {
    V0(0),
    V1(1),
    V2(2);

    private final int version;
    /**
     * Built once from values(), so adding an enum constant adds its number here with no other
     * change; the order follows declaration order.
     */
    private final static List<Integer> ALL_VERSIONS = Stream.of(AgentAPIVersion.values())
            .map(AgentAPIVersion::getVersion)
            .toList();

    AgentAPIVersion(final int version) {
        this.version = version;
    }

    public int getVersion() {
       return this.version;
    }

    public static List<Integer> getAllVersions() {
        return ALL_VERSIONS;
    }
}
