/*
 * Holds an instance id and its latest discovery timestamp as an immutable projection, which
 * findInstanceSummaryByFilter fills through QInstanceSummary.
 */
package com.obnonex.managementconsole.domain.instance;

import com.querydsl.core.annotations.QueryProjection;

import java.util.Optional;

public class InstanceSummary {

    private final Integer instanceId;
    private final Long latestDiscoveryTimestamp;

    @QueryProjection
    public InstanceSummary(Integer instanceId, Long latestDiscoveryTimestamp) {
        this.instanceId = instanceId;
        this.latestDiscoveryTimestamp = latestDiscoveryTimestamp;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    /**
     * Empty when the instance has no discovery timestamp recorded.
     */
    public Optional<Long> getLatestDiscoveryTimestamp() {
        return Optional.ofNullable(latestDiscoveryTimestamp);
    }

}
