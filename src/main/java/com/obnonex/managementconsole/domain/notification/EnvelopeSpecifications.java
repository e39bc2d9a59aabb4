/*
 * Builds JPA criteria specifications that select envelopes from a NotificationFilter.
 * buildWhereClause always restricts to the subscriber's own envelopes and ANDs on each optional
 * condition. Each optional factory returns null for an absent or empty filter value, and
 * Specification.and treats null as no condition. Date bounds become midnight instants in the
 * server's default zone, and the end date is made inclusive by comparing against the next
 * midnight.
 */
package com.obnonex.managementconsole.domain.notification;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.domain.Specification;

public class EnvelopeSpecifications {

    public static Specification<Envelope> buildWhereClause(NotificationFilter filter, UserAccount loggedUser) {
        // Example: viewed=false with no types, dates, ids or severities gives only "subscriber =
        // user AND viewed = false". Every other factory returns null and drops out.
        return Specification.where(subscriberIdIs(loggedUser.getId()))
                .and(viewedIs(filter.getViewed()))
                .and(typeIn(filter.getTypes()))
                .and(creationDateGreaterThanOrEqualTo(filter.getFromDate()))
                .and(creationDateLessThanOrEqualTo(filter.getToDate()))
                .and(notificationsIn(filter.getNotifications()))
                .and(notificationSeverityIn(filter.getSeverities()));
    }

    /**
     * Unlike the other factories this one never returns null, so the subscriber restriction is
     * always present.
     */
    public static Specification<Envelope> subscriberIdIs(Integer subscriberId) {
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<Integer> subscriberIdExpression = root.get("subscriber").get("id");
                return cb.equal(subscriberIdExpression, subscriberId);
            }
        };
    }

    public static Specification<Envelope> viewedIs(Optional<Boolean> viewed) {
        // An empty Optional means no viewed filter, while a present false selects unread envelopes
        // only.
        if (viewed.isEmpty()) {
            return null;
        }
        return new Specification<>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<Boolean> viewedExpression = root.get("viewed");
                return cb.equal(viewedExpression, viewed.get());
            }
        };
    }

    public static Specification<Envelope> typeIn(Optional<EnumSet<NotificationType>> types) {
        // An absent set and an empty set both mean no type filter, so no empty IN list is ever
        // built.
        if (types.isEmpty() || types.get().isEmpty()) {
            return null;
        }
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // The path goes through the envelope's notification, so the type being matched
                // belongs to the notification, not the envelope.
                Expression<NotificationType> typeExpression = root.get("notification").get("type");
                return typeExpression.in(types.get());
            }
        };
    }

    /**
     * Example: fromDate 2-Mar keeps notifications created from 2-Mar 00:00 in the server zone
     * onward, that midnight included.
     */
    private static Specification<Envelope> creationDateGreaterThanOrEqualTo(Optional<LocalDate> fromDate) {
        if (fromDate.isEmpty()) {
            return null;
        }
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<ZonedDateTime> creationDateExpression = root.get("notification").get("creationDate");
                // The bound is computed in Java and passed to the query as a constant.
                return cb.greaterThanOrEqualTo(creationDateExpression, cb.literal(midnightOfDate(fromDate.get())));
            }
        };
    }

    private static ZonedDateTime midnightOfDate(LocalDate date) {
        // Uses the JVM default zone, so the same date filter can select different rows on servers
        // set to different zones.
        return ZonedDateTime.of(date, LocalTime.MIDNIGHT, ZoneId.systemDefault());
    }

    /**
     * Example: toDate 2-Mar gives the bound 3-Mar 00:00. A notification created exactly at that
     * midnight does not match, because the comparison is less-than.
     */
    private static Specification<Envelope> creationDateLessThanOrEqualTo(Optional<LocalDate> toDate) {
        if (toDate.isEmpty()) {
            return null;
        }
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<ZonedDateTime> creationDateExpression = root.get("notification").get("creationDate");

                // Inclusive end date: compare against midnight of the following day
                return cb.lessThan(creationDateExpression, cb.literal(midnightOfDate(toDate.get().plusDays(1))));
            }
        };
    }

    /**
     * Takes a plain list rather than an Optional: null and empty both mean no id filter.
     */
    private static Specification<Envelope> notificationsIn(List<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return null;
        }
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<Integer> notificationIdExpression = root.get("notification").get("id");
                // Matches notification ids, not envelope ids, so every envelope pointing at a
                // listed notification is kept.
                return notificationIdExpression.in(ids);
            }
        };
    }

    private static Specification<Envelope> notificationSeverityIn(Optional<EnumSet<ArmrSeverity>> severities) {
        // Same rule as typeIn: an absent or empty severity set leaves severity unfiltered.
        if (severities.isEmpty() || severities.get().isEmpty()) {
            return null;
        }
        return new Specification<Envelope>() {
            @Override
            public Predicate toPredicate(Root<Envelope> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<ArmrSeverity> severityExpression = root.get("notification").get("severity");
                // With several severities, an envelope matches when its notification has any one
                // of them.
                return severityExpression.in(severities.get());
            }
        };
    }
}
