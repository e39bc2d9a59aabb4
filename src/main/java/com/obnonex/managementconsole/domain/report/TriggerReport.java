/*
 * An event chain, with its event and count, plus a per-instance count map that the caller supplies
 * and that is stored by reference.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;

import java.util.Map;

public class TriggerReport extends EventChain{

    final Map<Integer, Long> agentCountMap; //instanceId, count

    public TriggerReport(ElasticsearchEvent event, long count, Map<Integer, Long> agentCountMap) {
        super(event, count);
        this.agentCountMap = agentCountMap;
    }

    public Map<Integer, Long> getAgentCountMap() {
        return this.agentCountMap;
    }
}
