/*
 * Collects one event count per action name, keeping the order in which actions were added. It
 * reports how many distinct actions were recorded and the sum of all their counts.
 */
package com.obnonex.managementconsole.domain.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionSummary {

    public static final ActionSummary EMPTY = new ActionSummary();

    private final Map<String, Long> actionCounts = new LinkedHashMap<>();

    /**
     * Calling add again with the same action replaces its count rather than adding to it, so
     * add("block", 3) then add("block", 2) leaves 2.
     */
    public void add(String action, long count) {
        actionCounts.put(action, count);
    }

    /**
     * Counts distinct action names, not events: {block=3, log=5} gives 2.
     */
    public int getTotalActions() {
        return actionCounts.size();
    }

    public Map<String, Long> getCounts() {
        return actionCounts;
    }

    /**
     * Adds all the counts together: {block=3, log=5} gives 8, and an empty summary gives 0.
     */
    public long getTotalEvents() {
        return actionCounts.values().stream().mapToLong(Long::valueOf).sum();
    }
}
