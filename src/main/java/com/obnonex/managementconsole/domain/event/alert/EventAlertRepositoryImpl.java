/*
 * Answers filtered alert listings and counts with Querydsl. Both methods left-join each alert to
 * its instance, the instance's application and that application's team, then apply the same
 * predicates from buildWhereFilter, so a page's total and count agree. The page query counts
 * first, returns early when nothing matches, and only then adds ordering, limit and offset, so the
 * total spans all matching rows.
 */
package com.obnonex.managementconsole.domain.event.alert;

import armrlang.api.core.ArmrSeverity;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.application.QApplication;
import com.obnonex.managementconsole.domain.container.QContainer;
import com.obnonex.managementconsole.domain.instance.QInstance;
import com.obnonex.managementconsole.domain.team.QTeam;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public class EventAlertRepositoryImpl implements EventAlertRepositoryCustom {

    private static final QEventAlert QEVENTALERT = QEventAlert.eventAlert;

    final QInstance instance = QInstance.instance;
    final QApplication application = QApplication.application;
    final QTeam team = QTeam.team;
    final QContainer container = QContainer.container;

    /**
     * Both methods need a JPAQueryFactory bean; with none present this stays null and every call
     * throws a NullPointerException.
     */
    @Autowired(required = false)
    private JPAQueryFactory queryFactory;

    /**
     * Newest-ending alerts first, used when no sort or an unknown property is requested.
     */
    private static final OrderSpecifier<ZonedDateTime> DEFAULT_SORT = QEVENTALERT.endDate.desc();

    @Override
    public Page<EventAlert> findPageByFilter(EventAlertFilter filter, Pageable pageable) {
        // Team is joined only so team ids can be filtered; the container is selected so that each
        // instance is answered with it. Just the alert column is read from each row.
        JPAQuery<Tuple> jpaQuery = queryFactory.select(QEVENTALERT, instance, application, team, container)
                .from(QEVENTALERT)
                    .leftJoin(instance)
                    .on(instance.id.eq(QEVENTALERT.instance.id))
                    .leftJoin(application)
                    .on(instance.application.id.eq(application.id))
                    .leftJoin(team)
                    .on(application.team.id.eq(team.id))
                    .leftJoin(container)
                    .on(instance.container.id.eq(container.id));

        buildWhereFilter(jpaQuery, filter);
        long totalRecords = jpaQuery.fetchCount();
        if (totalRecords == 0) {
            return new PageImpl<>(Collections.emptyList(), pageable, 0);
        }

        buildSort(jpaQuery, pageable);

        jpaQuery.limit(pageable.getPageSize());
        // Offset is page number times size, for example page 2 of size 20 skips 40 rows.
        jpaQuery.offset(pageable.getPageNumber() * pageable.getPageSize());

        List<Tuple> tuples = jpaQuery.fetch();
        List<EventAlert> results = new ArrayList<>(tuples.size());
        for (Tuple tuple : tuples) {
            results.add(tuple.get(0, EventAlert.class));
        }

        return new PageImpl<>(results, pageable, totalRecords);
    }

    @Override
    public long count(EventAlertFilter filter) {
        // Container is not joined here because no predicate refers to it.
        JPAQuery<Tuple> jpaQuery = queryFactory.select(QEVENTALERT, instance, application, team)
                .from(QEVENTALERT)
                    .leftJoin(instance)
                    .on(instance.id.eq(QEVENTALERT.instance.id))
                    .leftJoin(application)
                    .on(instance.application.id.eq(application.id))
                    .leftJoin(team)
                    .on(application.team.id.eq(team.id));

        buildWhereFilter(jpaQuery, filter);
        return jpaQuery.fetchCount();
    }

    private void buildWhereFilter(JPAQuery<Tuple> jpaQuery, EventAlertFilter filter) {
        // Search text matches as a case-insensitive substring of the action or severity name, the
        // mod or the rule, any one being enough; each where call is combined with the others by
        // AND.
        filter.getSearch()
                .ifPresent(search -> jpaQuery.where(
                        QEVENTALERT.action.stringValue().containsIgnoreCase(search)
                                .or(QEVENTALERT.severity.stringValue().containsIgnoreCase(search))
                                .or(QEVENTALERT.mod.containsIgnoreCase(search))
                                .or(QEVENTALERT.rule.containsIgnoreCase(search))
                ));
        // Together with the next step this keeps alerts whose window overlaps the requested range,
        // with strict comparisons: from 10:00 keeps an alert spanning 09:55 to 10:05 but drops one
        // ending exactly at 10:00.
        filter.getFromDateTime()
                .ifPresent(fromDateTime -> jpaQuery.where(QEVENTALERT.endDate.after(fromDateTime)));
        filter.getToDateTime()
                .ifPresent(toDateTime -> jpaQuery.where(QEVENTALERT.startDate.before(toDateTime)));
        // team is reached only through left joins, so once team ids are given, alerts with no
        // instance, application or team have a null team id and drop out.
        filter.getTeamIds()
                .ifPresent(teamIds -> jpaQuery.where(team.id.in(teamIds)));
    }

    private void buildSort(JPAQuery<Tuple> jpaQuery, Pageable pageable) {
        // An unsorted request gets the default order; its iterator is then empty, so nothing
        // further is added.
        if (pageable.getSort().isUnsorted()) {
            jpaQuery.orderBy(DEFAULT_SORT);
        }

        Iterator<Sort.Order> iterator = pageable.getSort().iterator();

        // Only the first sort order is applied; any further ones in the request are ignored.
        if (iterator.hasNext()) {
            Sort.Order order = iterator.next();

            switch (order.getProperty()) {
                case "mod":
                    jpaQuery.orderBy(order.isAscending() ? QEVENTALERT.mod.asc() : QEVENTALERT.mod.desc());
                    break;
                case "rule":
                    jpaQuery.orderBy(order.isAscending() ? QEVENTALERT.rule.asc() : QEVENTALERT.rule.desc());
                    break;
                case "action":
                    // Action is stored by name, so this orders alphabetically by constant name.
                    jpaQuery.orderBy(order.isAscending() ? QEVENTALERT.action.asc() : QEVENTALERT.action.desc());
                    break;
                case "occurrences":
                    jpaQuery.orderBy(order.isAscending() ? QEVENTALERT.occurrences.asc() : QEVENTALERT.occurrences.desc());
                    break;
                case "endDate":
                    jpaQuery.orderBy(order.isAscending() ? QEVENTALERT.endDate.asc() : QEVENTALERT.endDate.desc());
                    break;
                case "severity":
                    // formula is applied to ensure that enum values are ordered properly
                    NumberExpression<Integer> severityComparator = new CaseBuilder()
                            .when(QEVENTALERT.severity.eq(ArmrSeverity.UNKNOWN)).then(1)
                            .when(QEVENTALERT.severity.eq(ArmrSeverity.LOW)).then(2)
                            .when(QEVENTALERT.severity.eq(ArmrSeverity.MEDIUM)).then(3)
                            .when(QEVENTALERT.severity.eq(ArmrSeverity.HIGH)).then(4)
                            .when(QEVENTALERT.severity.eq(ArmrSeverity.VERY_HIGH)).then(5)
                            .otherwise(0); // null and other enum types are treated as the lowest alert level

                    // Without the rank the string column would sort alphabetically, putting HIGH
                    // before LOW; ascending now runs from unranked 0 through UNKNOWN 1 up to
                    // VERY_HIGH 5.
                    jpaQuery.orderBy(order.isAscending() ? severityComparator.asc() : severityComparator.desc());
                    break;
                default:
                    // An unrecognised property, including startDate, falls back to the
                    // newest-end-first order.
                    jpaQuery.orderBy(DEFAULT_SORT);
                    break;
            }
        }
    }
}
