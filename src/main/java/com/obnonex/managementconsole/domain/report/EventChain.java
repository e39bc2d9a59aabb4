/*
 * Pairs an Elasticsearch event with a count, as an immutable value that the chain report returns
 * in pages and the EventChainComparator classes sort.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;

public class EventChain {

    private final ElasticsearchEvent event;
    /**
     * Boxed so the occurrences sort can use Long.compareTo; the constructor takes a primitive, so
     * it is never null.
     */
    private final Long count;

    public EventChain(ElasticsearchEvent event, long count) {
        this.event = event;
        this.count = count;
    }

    public ElasticsearchEvent getEvent() {
        return event;
    }

    public Long getCount() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("[event=").append(getEvent());
        sb.append(", count=").append(getCount());
        sb.append("]");
        return sb.toString();
    }
}
