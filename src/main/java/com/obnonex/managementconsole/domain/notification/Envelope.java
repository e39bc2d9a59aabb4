/*
 * JPA entity that delivers one Notification to one subscribing UserAccount and tracks whether that
 * subscriber has viewed it. Changing the notification or the viewed flag sets lastUpdated to now.
 * setNotification also marks the envelope unviewed, so lastUpdated tracks the latest change the
 * subscriber should notice. The named entity graph lets repository queries load the notification,
 * its user and the subscriber together, even though the notification mapping is lazy.
 */
package com.obnonex.managementconsole.domain.notification;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.NamedEntityGraphs;
import jakarta.persistence.NamedSubgraph;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.ZonedDateTime;

/**
 * EnvelopeRepository refers to this graph by name, so renaming it breaks those queries. The
 * subgraph also pulls the notification's user in the same fetch.
 */
@NamedEntityGraphs(@NamedEntityGraph(
        name = "envelopeWithNotificationAndSubscriber",
        attributeNodes = { @NamedAttributeNode(value = "notification", subgraph = "notificationWithUser"), @NamedAttributeNode("subscriber") },
        subgraphs = @NamedSubgraph(name = "notificationWithUser", attributeNodes = @NamedAttributeNode("user"))
))
@Entity
@Table(name = "envelope")
public class Envelope extends BaseEntity<Integer> {

    private static final long serialVersionUID = -4074245731126643883L;

    // With allocationSize 1, each insert takes exactly one value from envelope_envelope_id_seq
    // instead of reserving a block in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "envelope_seq_gen")
    @SequenceGenerator(name = "envelope_seq_gen", sequenceName = "envelope_envelope_id_seq", allocationSize = 1)
    @Column(name = "envelope_id")
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "notification_id")
    private Notification notification;

    // Left out of JSON so responses do not embed the subscriber account, yet it is still loaded
    // eagerly with every envelope.
    @JsonIgnore
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "subscriber_id")
    private UserAccount subscriber;

    // Defaults to false for the no-arg constructor too, so an envelope built either way starts
    // unread.
    private Boolean viewed = false;

    @Column(name = "last_updated")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime lastUpdated;

    // Not persisted. Nothing in this class sets it except its setter, and it is written to JSON as
    // a plain integer.
    @Transient
    @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
    private Integer previousNotificationId;

    // No-arg constructor for JPA. It leaves lastUpdated null until the entity is loaded or a
    // setter runs.
    public Envelope() {
    }

    public Envelope(Notification notification, UserAccount subscriber) {
        this.notification = notification;
        this.subscriber = subscriber;
        this.viewed = false;
        // The timestamp uses the JVM default time zone.
        this.lastUpdated = ZonedDateTime.now();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
        this.viewed = false; // The notification changed, so mark it as not viewed
        this.setLastUpdated(ZonedDateTime.now());
    }

    public UserAccount getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(UserAccount subscriber) {
        this.subscriber = subscriber;
    }

    public Boolean getViewed() {
        return viewed;
    }

    // Each call refreshes lastUpdated, even when the value does not change. EnvelopeService.update
    // calls it only when the flag actually differs.
    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
        this.setLastUpdated(ZonedDateTime.now());
    }

    public ZonedDateTime getLastUpdated() {
        return lastUpdated;
    }

    // Private, so the timestamp moves only through the constructor, setNotification and setViewed.
    private void setLastUpdated(ZonedDateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Integer getPreviousNotificationId() {
        return previousNotificationId;
    }

    public void setPreviousNotificationId(Integer previousNotificationId) {
        this.previousNotificationId = previousNotificationId;
    }
}
