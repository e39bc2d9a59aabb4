package com.obnonex.managementconsole.domain.event;

import java.util.List;
import java.util.stream.Stream;

/**
 * Versions of the event line that the console's pipelines read; agents are told them in the status
 * reply.
 */
public enum EventVersion {
    V1(1);

    private final int version;
    private final static List<Integer> ALL_VERSIONS = Stream.of(EventVersion.values())
            .map(EventVersion::getVersion)
            .toList();

    EventVersion(final int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public static List<Integer> getAllVersions() {
        return ALL_VERSIONS;
    }
}
