/*
 * Runs Querydsl JPA queries over application activities joined to their notifications. One query
 * counts activities per notification type, and the other returns a page of activities, newest
 * first. Both take the same optional filters from ActivityReportFilter through
 * buildActivityWhereFromFilter. Each value that is present adds one condition, and the conditions
 * are combined with AND. Date bounds become instants in the system default time zone.
 */
package com.obnonex.managementconsole.domain.report;

import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.notification.QNotification;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class ReportRepository {

    /**
     * Injection is optional: without a JPAQueryFactory bean the field stays null, and both query
     * methods throw NullPointerException on first use.
     */
    @Autowired(required = false)
    private JPAQueryFactory queryFactory;

    private static ZonedDateTime midnightOfDate(LocalDate localDate) {
        // Midnight at the start of the day, so the from bound includes everything created on the
        // from date.
        return ZonedDateTime.of(localDate, LocalTime.MIDNIGHT, ZoneId.systemDefault());
    }

    private static ZonedDateTime maxOfDate(LocalDate localDate) {
        // LocalTime.MAX is 23:59:59.999999999, the last representable instant of the day.
        return ZonedDateTime.of(localDate, LocalTime.MAX, ZoneId.systemDefault());
    }

    public List<ActivityCount> countActivityEvents(final ActivityReportFilter filter) {
        final QNotification notification = QNotification.notification;
        final QApplicationActivity applicationActivity = QApplicationActivity.applicationActivity;
        final JPAQuery<ActivityCount> query = queryFactory.select(
                QActivityCount.create(notification.type, applicationActivity.count())
        ).from(applicationActivity).innerJoin(applicationActivity.notification, notification);
        buildActivityWhereFromFilter(filter, query, notification, applicationActivity);
        // Grouping by notification type yields one ActivityCount for each type that has at least
        // one matching activity; types with no matches are absent from the list.
        query.groupBy(notification.type);
        return query.fetch();
    }
    private void buildActivityWhereFromFilter(ActivityReportFilter filter,
                                              final JPAQuery query,
                                              final QNotification notification,
                                              final QApplicationActivity applicationActivity) {

        filter.getApplicationId().ifPresent(applicationId -> query.where(
                applicationActivity.application.id.eq(applicationId)));
        filter.getUserId().ifPresent(userId -> query.where(
                notification.user.id.eq(userId)));
        filter.getFromDate().ifPresent(fromDate -> query.where(
                notification.creationDate.goe(midnightOfDate(fromDate))));
        filter.getToDate().ifPresent(toDate -> query.where(
                notification.creationDate.before(maxOfDate(toDate))));
        filter.getSeverities().ifPresent(severities -> query.where(
                notification.severity.in(severities)
        ));
    }

    public Page<ApplicationActivity> generateActivityReport(final ActivityReportFilter filter, final Pageable pageable) {
        final QNotification notification = QNotification.notification;
        final QApplicationActivity applicationActivity = QApplicationActivity.applicationActivity;
        final JPAQuery<ApplicationActivity> query = queryFactory.select(applicationActivity)
                .from(applicationActivity)
                .innerJoin(notification)
                .on(applicationActivity.notification.id.eq(notification.id));
        buildActivityWhereFromFilter(filter, query, notification, applicationActivity);
        // Because the activity id is among the grouping columns, each activity still produces at
        // most one row.
        query.groupBy(applicationActivity.id,
                applicationActivity.application.id,
                applicationActivity.notification.id,
                notification.type,
                notification.creationDate,
                notification.user.id);
        // The total comes from fetching every matching row and counting them in memory. This
        // happens before ordering, limit and offset are set, so the total covers all pages.
        final long totalRecords = query.fetch().size();
        query.orderBy(notification.creationDate.desc());
        query.limit(pageable.getPageSize());
        // The offset is page number times page size: page 2 with size 20 skips 40 rows. The query
        // then runs a second time for just this page.
        query.offset(pageable.getPageNumber() * pageable.getPageSize());
        // Pairs this page's rows with the full total, from which the Page derives its page count.
        return new PageImpl(query.fetch(), pageable, totalRecords);
    }
}
