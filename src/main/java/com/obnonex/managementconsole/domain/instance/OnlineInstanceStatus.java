/*
 * Carries an immutable snapshot of one instance's status, event-writing state, event buffer size
 * and discovery progress. All values are set once in the constructor and exposed only through
 * getters.
 */
package com.obnonex.managementconsole.domain.instance;

import java.time.ZonedDateTime;

public class OnlineInstanceStatus {
    /**
     * Primitive, so it is always set; the boxed fields below can be null.
     */
    private final int id;
    private final InstanceStatus status;
    private final InstanceEventWriteStatus eventWriteStatus;
    private final ZonedDateTime lastEventWriteDate;
    private final Integer eventBufferSize;
    private final InstanceDiscoveryStatus discoveryStatus;
    private final Long latestDiscoveryTimestamp;

    /**
     * The eventStatus argument is stored as eventWriteStatus, and every argument is kept as given,
     * without checks.
     */
    public OnlineInstanceStatus(
            int id,
            InstanceStatus status,
            InstanceEventWriteStatus eventStatus,
            ZonedDateTime lastEventWriteDate,
            Integer eventBufferSize,
            InstanceDiscoveryStatus discoveryStatus,
            Long latestDiscoveryTimestamp
    ) {
        this.id = id;
        this.status = status;
        this.eventWriteStatus = eventStatus;
        this.lastEventWriteDate = lastEventWriteDate;
        this.eventBufferSize = eventBufferSize;
        this.discoveryStatus = discoveryStatus;
        this.latestDiscoveryTimestamp = latestDiscoveryTimestamp;
    }

    public int getId() {
        return id;
    }

    public InstanceStatus getStatus() {
        return status;
    }

    public InstanceEventWriteStatus getEventWriteStatus() {
        return eventWriteStatus;
    }

    public ZonedDateTime getLastEventWriteDate() {
        return lastEventWriteDate;
    }

    public Integer getEventBufferSize() {
        return eventBufferSize;
    }

    public InstanceDiscoveryStatus getDiscoveryStatus() {
        return discoveryStatus;
    }

    public Long getLatestDiscoveryTimestamp() {
        return latestDiscoveryTimestamp;
    }
}
