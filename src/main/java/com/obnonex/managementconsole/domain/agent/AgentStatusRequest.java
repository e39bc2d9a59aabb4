/*
 * Body of an agent status update. On top of the shared agent fields, it carries a rules checksum,
 * event buffer state, event writer status and API discovery data. Two setters rename their JSON
 * keys to apiDiscoveryStatus and apiDiscoveryTimestamp. Since Jackson merges annotations across a
 * property's accessors, serialization uses those names too.
 */
package com.obnonex.managementconsole.domain.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obnonex.managementconsole.core.serialization.TimestampInMsToInstantDeserializer;
import com.obnonex.managementconsole.domain.instance.InstanceDiscoveryStatus;
import com.obnonex.managementconsole.domain.instance.InstanceEventWriteStatus;

import java.time.Instant;

public class AgentStatusRequest extends BaseAgentRequest {

    private String jvcRulesMd5;

    /**
     * This field is read through the named converter rather than Jackson's default Instant
     * handling.
     */
    @JsonDeserialize(converter = TimestampInMsToInstantDeserializer.class)
    private Instant eventBufferLastFlushTimestamp;

    /* Size of reports in an protection report event buffer */
    private Integer eventBufferSize;

    /* The status of the protection report event writer */
    private InstanceEventWriteStatus eventWriteStatus = InstanceEventWriteStatus.UNKNOWN;

    private InstanceDiscoveryStatus discoveryStatus;

    /**
     * This is kept as a raw Long with no conversion, unlike the flush timestamp.
     */
    private Long latestDiscoveryTimestamp;

    public String getJvcRulesMd5() {
        return jvcRulesMd5;
    }

    public void setJvcRulesMd5(final String jvcRulesMd5) {
        this.jvcRulesMd5 = jvcRulesMd5;
    }

    public Instant getEventBufferLastFlushTimestamp() {
        return eventBufferLastFlushTimestamp;
    }

    public void setEventBufferLastFlushTimestamp(final Instant eventBufferLastFlushTimestamp) {
        this.eventBufferLastFlushTimestamp = eventBufferLastFlushTimestamp;
    }

    public Integer getEventBufferSize() {
        return eventBufferSize;
    }

    public void setEventBufferSize(final Integer eventBufferSize) {
        this.eventBufferSize = eventBufferSize;
    }

    public InstanceEventWriteStatus getEventWriteStatus() {
        return eventWriteStatus;
    }

    /**
     * A missing key keeps the UNKNOWN default, but an explicit JSON null passes null here and
     * replaces it.
     */
    public void setEventWriteStatus(final InstanceEventWriteStatus eventWriteStatus) {
        this.eventWriteStatus = eventWriteStatus;
    }

    public InstanceDiscoveryStatus getDiscoveryStatus() {
        return discoveryStatus;
    }

    /**
     * The field binds to the JSON key apiDiscoveryStatus, and the key discoveryStatus does not set
     * it.
     */
    @JsonProperty("apiDiscoveryStatus")
    public void setDiscoveryStatus(InstanceDiscoveryStatus discoveryStatus) {
        this.discoveryStatus = discoveryStatus;
    }

    public Long getLatestDiscoveryTimestamp() {
        return latestDiscoveryTimestamp;
    }

    @JsonProperty("apiDiscoveryTimestamp")
    public void setLatestDiscoveryTimestamp(Long latestDiscoveryTimestamp) {
        this.latestDiscoveryTimestamp = latestDiscoveryTimestamp;
    }
}
