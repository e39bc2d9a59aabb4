/*
 * Criteria for selecting notifications, adding to DatesFilter the viewed state, the sets of types
 * and severities, a list of notification ids and a reference. Most getters wrap their field in an
 * Optional that is empty when the field is unset, so a caller can skip any condition that was not
 * given.
 */
package com.obnonex.managementconsole.domain.notification;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.domain.DatesFilter;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

public class NotificationFilter extends DatesFilter {

    /**
     * Boolean rather than boolean so that the viewed state can be left unset.
     */
    private Boolean viewed;

    private EnumSet<NotificationType> types;

    private EnumSet<ArmrSeverity> severities;

    private List<Integer> notifications;

    private Integer reference;

    public Optional<Boolean> getViewed() {
        return Optional.ofNullable(viewed);
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public Optional<EnumSet<NotificationType>> getTypes() {
        return Optional.ofNullable(types);
    }

    public void setTypes(EnumSet<NotificationType> types) {
        this.types = types;
    }

    /**
     * Unlike the other getters, this returns the list unwrapped, so callers must check it for null
     * themselves.
     */
    public List<Integer> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Integer> notifications) {
        this.notifications = notifications;
    }

    public Optional<Integer> getReference() {
        return Optional.ofNullable(reference);
    }

    public void setReference(Integer reference) {
        this.reference = reference;
    }

    public Optional<EnumSet<ArmrSeverity>> getSeverities() {
        return Optional.ofNullable(severities);
    }

    public void setSeverities(EnumSet<ArmrSeverity> severities) {
        this.severities = severities;
    }
}
