/*
 * Carries the four figures that ReportService.getSecurityActivity gathers for one window: total
 * events, alert count, lifecycle error count and a severity breakdown. Severities start as an
 * empty summary, so that getter returns non-null until a setter replaces it.
 */
package com.obnonex.managementconsole.domain.report;

public class SecurityActivity {
    
    private long totalEvents;
    private long eventsAlerts;
    /**
     * An int because it holds a list size, which ReportService caps at 1000.
     */
    private int agentErrors;
    private SeveritySummary severities = new SeveritySummary();

    public long getTotalEvents() {
        return this.totalEvents;
    }
    
    public long getEventsAlerts() {
        return this.eventsAlerts;
    }

    public void setEventsAlerts(long eventsAlertCount) {
        this.eventsAlerts = eventsAlertCount;
    }
    
    public int getAgentErrors() {
        return this.agentErrors;
    }
    
    public void setAgentErrors(int agentErrors) {
        this.agentErrors = agentErrors;
    }

    public SeveritySummary getSeverities() {
        return this.severities;
    }

    public void setSeverities(SeveritySummary severitySummary) {
        this.severities = severitySummary;
    }

    public void setTotalEvents(long totalEvents) {
        this.totalEvents = totalEvents;
    }

}
