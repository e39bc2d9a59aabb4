/*
 * Persists one alert for a rule whose event chain reached the count threshold of a severity
 * setting within a time window, tied to the instance the events came from. EventAlertService
 * creates rows through the full constructor, EventAlertRepositoryImpl lists and sorts them through
 * the paths in QEventAlert, and Jackson writes them for the alerts API. toURI turns an alert into
 * an event search link covering the same mod, rule and window.
 */
package com.obnonex.managementconsole.domain.event.alert;

import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrSeverity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.instance.Instance;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.net.URISyntaxException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.http.client.utils.URIBuilder;

@Entity
@Table(name = "event_alert")
public class EventAlert extends BaseEntity<Integer> {

    /**
     * allocationSize 1 makes each insert draw exactly one value from the sequence, with no block
     * of ids held in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "event_alert_seq_gen")
    @SequenceGenerator(name = "event_alert_seq_gen", sequenceName = "event_alert_event_alert_id_seq", allocationSize = 1)
    @Column(name = "event_alert_id")
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "instance_id")
    private Instance instance;

    /**
     * JSON writes the window bounds at whole-second precision with a zone offset such as Z for
     * UTC; toURI formats them with the same pattern.
     */
    @Column(name = "event_alert_start")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime startDate;

    @Column(name = "event_alert_end")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime endDate;

    /**
     * Stored as the constant's name, which the repository's text search and sort work on, so
     * renaming a constant strands old rows. When a Jackson view is active, this field is written
     * only if that view is Restricted or extends it.
     */
    @JsonView(Views.Restricted.class)
    @Enumerated(EnumType.STRING)
    private ArmrActionType action;

    /**
     * Same storage and view rules as action; name storage is why severity sorting uses an explicit
     * rank.
     */
    @JsonView(Views.Restricted.class)
    @Enumerated(EnumType.STRING)
    private ArmrSeverity severity;

    @Column(name = "mod")
    private String mod;

    @Column(name = "rule")
    private String rule;

    /**
     * Count of events in the chain behind the alert; a primitive, so 0 when unset.
     */
    @Column(name = "occurrences")
    private int occurrences;

    public EventAlert() {
    }

    /**
     * Argument order differs from field order: mod and rule precede action and severity, and the
     * window bounds precede the count.
     */
    public EventAlert(
            Instance instance,
            String mod,
            String rule,
            ArmrActionType action,
            ArmrSeverity severity,
            ZonedDateTime startDate,
            ZonedDateTime endDate,
            int occurrences) {
        this.instance = instance;
        this.startDate = startDate;
        this.endDate = endDate;
        this.action = action;
        this.severity = severity;
        this.mod = mod;
        this.rule = rule;
        this.occurrences = occurrences;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(final Instance instance) {
        this.instance = instance;
    }

    public ZonedDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(final ZonedDateTime startDate) {
        this.startDate = startDate;
    }

    public ZonedDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(final ZonedDateTime endDate) {
        this.endDate = endDate;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(final String mod) {
        this.mod = mod;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(final String rule) {
        this.rule = rule;
    }

    public ArmrActionType getAction() {
        return action;
    }

    public void setAction(final ArmrActionType action) {
        this.action = action;
    }

    public ArmrSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(final ArmrSeverity severity) {
        this.severity = severity;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(final int occurrences) {
        this.occurrences = occurrences;
    }

    /**
     * Both dates must be set, as formatting a null throws; server is joined to the path as given,
     * so a trailing slash on it doubles the separator. URIBuilder encodes each parameter value.
     */
    public String toURI(final String server) throws URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder(server + "/events/search");
        uriBuilder.addParameter("mod", mod);
        uriBuilder.addParameter("rule", rule);
        uriBuilder.addParameter("fromDateTime", startDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX")));
        uriBuilder.addParameter("toDateTime", endDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX")));
        return uriBuilder.build().toString();
    }
}
