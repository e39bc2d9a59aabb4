/*
 * Persistent period entry that pairs a position in an ordering with a length in seconds.
 * NotificationPeriodRepository reads every row sorted by that position.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

@Entity
@Table(name = "notification_period")
public class NotificationPeriod extends BaseEntity<Integer> {

    private static final long serialVersionUID = -6149399425028337507L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "notification_period_seq_gen")
    @SequenceGenerator(name = "notification_period_seq_gen",
            sequenceName = "notif_period_id_seq",
            allocationSize = 1)
    @Column(name = "period_id")
    private Integer id;

    /**
     * Both values must be present for bean validation to pass; this position decides the order
     * that findAllByOrderByPeriodOrderAsc returns.
     */
    @NotNull
    @Column(name = "period_order")
    private Integer periodOrder;

    /**
     * Whole seconds held in an Integer, for example 3600 for one hour.
     */
    @NotNull
    @Column(name = "period_time")
    private Integer timeInSeconds;

    @Override
    public Integer getId() {
        return id;
    }

    public Integer getPeriodOrder() {
        return periodOrder;
    }

    public void setPeriodOrder(Integer periodOrder) {
        this.periodOrder = periodOrder;
    }

    public Integer getTimeInSeconds() {
        return timeInSeconds;
    }

    public void setTimeInSeconds(Integer timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }
}
