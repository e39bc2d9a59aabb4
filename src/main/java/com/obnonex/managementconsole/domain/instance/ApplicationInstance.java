/*
 * Holds a flat, mutable snapshot of one instance: the id of its application, its own id, its
 * status and the time of its last status call, without loading the Instance entity or its
 * associations. InstanceRepository.findByApplicationIds creates these objects directly from a JPQL
 * constructor expression.
 */
package com.obnonex.managementconsole.domain.instance;

import java.time.ZonedDateTime;

public class ApplicationInstance {

    // *****************************************************************************************************************
    // Variables
    // *****************************************************************************************************************

    private Integer applicationId;
    /**
     * Filled from the instance's primary key; the application id above comes from n.application.id
     * in the same query.
     */
    private Integer instanceId;
    private InstanceStatus status;
    private ZonedDateTime lastStatusCallDate;

    // *****************************************************************************************************************
    // Constructors
    // *****************************************************************************************************************

    public ApplicationInstance(Integer applicationId, Integer instanceId, InstanceStatus status, ZonedDateTime lastStatusCallDate) {
        // The parameter order (application id, instance id, status, last status call date) must
        // match the select list of the constructor query in InstanceRepository, or that query
        // cannot resolve this constructor.
        this.applicationId = applicationId;
        this.instanceId = instanceId;
        this.status = status;
        this.lastStatusCallDate = lastStatusCallDate;
    }

    // *****************************************************************************************************************
    // Getters & Setters
    // *****************************************************************************************************************

    public Integer getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    public InstanceStatus getStatus() {
        return status;
    }

    public void setStatus(InstanceStatus status) {
        this.status = status;
    }

    public ZonedDateTime getLastStatusCallDate() {
        return lastStatusCallDate;
    }

    public void setLastStatusCallDate(ZonedDateTime lastStatusCallDate) {
        this.lastStatusCallDate = lastStatusCallDate;
    }

}
