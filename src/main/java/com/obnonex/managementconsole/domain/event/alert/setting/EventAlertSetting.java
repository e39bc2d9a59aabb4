/*
 * JPA entity holding the alert configuration for one severity level, stored one row per severity
 * in event_alert_settings. Whether alerting is on, the threshold and interval, and the set of
 * delivery methods are read and written through plain accessors. The service layer loads a row by
 * severity and copies request values onto it.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

import armrlang.api.core.ArmrSeverity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.NamedEntityGraphs;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;
import java.util.Set;

/**
 * The named graph lets repository queries fetch the methods collection in the same load as the
 * setting itself.
 */
@NamedEntityGraphs({
    @NamedEntityGraph(name = "eventAlertSettingWithMethods", attributeNodes = @NamedAttributeNode("methods"))
})
@Entity
@Table(name = "event_alert_settings")
public class EventAlertSetting {

	// The severity enum, stored by name, is the primary key, so there is at most one setting per
	// severity.
	@Id
	@Enumerated(EnumType.STRING)
	private ArmrSeverity severity;

	private boolean enabled;

	// Threshold and interval are boxed Integers, so a row or request body may leave them null.
	private Integer threshold;

	@Column(name = "interval_in_minutes")
	private Integer intervalInMinutes;

	// Methods live in a separate event_alert_settings_method table keyed by the severity column,
	// one row per method. Eager fetching means they are loaded whenever the setting is.
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(
		name = "event_alert_settings_method",
		joinColumns = @JoinColumn(name = "severity")
        )
	@Column(name = "method")
	@Enumerated(EnumType.STRING)
	private Set<EventAlertSettingMethod> methods;

	// Excluded from JSON in both directions, so the API neither exposes it nor accepts it in
	// update bodies.
	@Column(name = "last_run")
    @JsonIgnore
    private ZonedDateTime lastRun;

    public ArmrSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(ArmrSeverity severity) {
        this.severity = severity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    public Integer getIntervalInMinutes() {
        return intervalInMinutes;
    }

    public void setIntervalInMinutes(Integer intervalInMinutes) {
        this.intervalInMinutes = intervalInMinutes;
    }

    public Set<EventAlertSettingMethod> getMethods() {
        return methods;
    }

    public void setMethods(Set<EventAlertSettingMethod> methods) {
        this.methods = methods;
    }

    public ZonedDateTime getLastRun() {
        return lastRun;
    }

    public void setLastRun(ZonedDateTime lastRun) {
        this.lastRun = lastRun;
    }

    @Override
    public String toString() {
        // lastRun is left out of the string form.
        return "EventAlertSetting{" + "severity=" + severity + ", enabled=" + enabled + ", interval=" + intervalInMinutes + ", threshold=" + threshold + ", methods=" + methods + '}';
    }

}
