/*
 * Mutable holder for an instance count and an application count; both stay null until their
 * setters are called.
 */
package com.obnonex.managementconsole.domain.report;

public class InstanceReport {
    private Long instanceCount;
    private Long applicationCount;

    public Long getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(Long instanceCount) {
        this.instanceCount = instanceCount;
    }

    public Long getApplicationCount() {
        return applicationCount;
    }

    public void setApplicationCount(Long applicationCount) {
        this.applicationCount = applicationCount;
    }
}
