/*
 * Mutable holder for the number of days in the event purge interval, bound from JSON through the
 * no-argument constructor and the setter.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import jakarta.validation.constraints.Min;

public class EventSettings {

    @Min(0)
    private Integer purgeIntervalDays;

    public EventSettings() {
    }

    public EventSettings(Integer purgeIntervalDays) {
        this.purgeIntervalDays = purgeIntervalDays;
    }

    public Integer getPurgeIntervalDays() {
        return purgeIntervalDays;
    }

    public void setPurgeIntervalDays(Integer purgeIntervalDays) {
        this.purgeIntervalDays = purgeIntervalDays;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[purgeIntervalDays=").append(getPurgeIntervalDays()).append("]");
        return sb.toString();
    }

}
