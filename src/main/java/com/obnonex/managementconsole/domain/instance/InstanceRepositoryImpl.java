/*
 * Builds QueryDSL queries over instances from an InstanceFilter and returns either full Instance
 * entities or id-and-timestamp summaries. findByFilter joins each instance to its application,
 * team, policy, container and platform. It lets buildWhereFromFilter add predicates and keeps only
 * the instance from each row. findInstanceSummaryByFilter reads the instance table alone and
 * applies its own subset of the filter. Both add predicates through repeated where calls, which
 * QueryDSL combines with AND, so an empty filter adds none and returns every row the joins allow.
 */
package com.obnonex.managementconsole.domain.instance;

import com.querydsl.core.Tuple;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.application.QApplication;
import com.obnonex.managementconsole.domain.container.QContainer;
import com.obnonex.managementconsole.domain.platform.QPlatform;
import com.obnonex.managementconsole.domain.policy.QPolicy;
import com.obnonex.managementconsole.domain.team.QTeam;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class InstanceRepositoryImpl implements InstanceRepositoryCustom {

    /**
     * Optional injection: without a JPAQueryFactory bean this stays null, so such a bean must
     * exist before either query method is called.
     */
    @Autowired(required = false)
    private JPAQueryFactory queryFactory;

    @Override
    public List<Instance> findByFilter(InstanceFilter filter) {
        QInstance instance = QInstance.instance;
        QApplication application = QApplication.application;
        QContainer container = QContainer.container;
        QPlatform platform = QPlatform.platform;
        QPolicy policy = QPolicy.policy;
        QTeam team = QTeam.team;

        // The left joins keep instances that have no application, team or policy, while the inner
        // joins drop any instance that lacks a container or a platform. The other selected
        // entities are loaded by the same query, but only the instance is returned.
        JPAQuery<Tuple> jpaQuery = queryFactory.select(
                        instance,
                        application,
                        team,
                        container,
                        platform,
                        policy)
                .from(instance)
                .leftJoin(application).on(instance.application.id.eq(application.id))
                .leftJoin(team).on(application.team.id.eq(team.id))
                .leftJoin(policy).on(application.policy.id.eq(policy.id))
                .innerJoin(container).on(instance.container.id.eq(container.id))
                .innerJoin(platform).on(container.platform.id.eq(platform.id));

        buildWhereFromFilter(filter, jpaQuery, instance, application, platform);

        List<Tuple> tuples = jpaQuery.fetch();

        // Sized to the row count; element 0 of each tuple is the instance, kept in query order.
        List<Instance> results = new ArrayList<>(tuples.size());
        for (Tuple tuple : tuples) {
            results.add(tuple.get(0, Instance.class));
        }

        return results;
    }

    private void buildWhereFromFilter(
            InstanceFilter filter,
            JPAQuery<Tuple> jpaQuery,
            QInstance instance,
            QApplication application,
            QPlatform platform
    ) {
        // Status UNASSIGNED means "has no application" here and is not compared with the status
        // column. For example, applicationIds [3] with UNASSIGNED matches the instances of
        // application 3 plus every unassigned instance. ApplicationIds [3] with RULES_IN_SYNC
        // matches only those application 3 instances whose status equals RULES_IN_SYNC.
        if (filter.getApplicationIds().isPresent()) {
            if (filter.getStatus().isPresent() && filter.getStatus().get().equals(InstanceStatus.UNASSIGNED)) {
                jpaQuery.where(
                        application.id.in(filter.getApplicationIds().get())
                                .or(instance.application.isNull())
                );
            } else {
                jpaQuery.where(
                        application.id.in(filter.getApplicationIds().get())
                );
                filter.getStatus().ifPresent(status -> jpaQuery.where(instance.status.eq(status)));
            }
        } else if (filter.getStatus().isPresent()) {
            if (filter.getStatus().get().equals(InstanceStatus.UNASSIGNED)) {
                jpaQuery.where(instance.application.isNull());
            } else {
                jpaQuery.where(
                        instance.status.eq(filter.getStatus().get())
                );
            }
        }

        // Tests the left-joined application row, which is null for an instance with no
        // application.
        filter.getAssigned().ifPresent(assigned -> jpaQuery.where(assigned ? application.id.isNotNull() : application.id.isNull()));

        filter.getInstanceIds().ifPresent(instanceIds -> jpaQuery.where(instance.id.in(instanceIds)));

        filter.getDeleted().ifPresent(deleted -> jpaQuery.where(deleted ? instance.deleted.isTrue() : instance.deleted.isFalse()));

        // Matches the text against alias, application name, platform FQDN and IP address ignoring
        // case; only the plugin version match is case-sensitive.
        filter.getSearch().ifPresent(search -> jpaQuery.where(
                instance.alias.containsIgnoreCase(search)
                        .or(instance.pluginVersion.contains(search))
                        .or(application.name.containsIgnoreCase(search))
                        .or(platform.fqdn.containsIgnoreCase(search))
                        .or(platform.ipAddress.containsIgnoreCase(search))
        ));

        // Navigates through the instance's own application path rather than the explicitly joined
        // team alias.
        filter.getTeamIds().ifPresent(teamIds -> jpaQuery.where(
                instance.application.team.id.in(teamIds)
        ));

    }

    @Override
    public List<InstanceSummary> findInstanceSummaryByFilter(InstanceFilter filter) {
        QInstance instance = QInstance.instance;
        // Selects only the id and latest discovery timestamp from the instance table, with no
        // joins; the filter's status and search values are not applied here.
        JPAQuery<InstanceSummary> jpaQuery = queryFactory
                .select(new QInstanceSummary(
                        instance.id,
                        instance.latestDiscoveryTimestamp
                )).from(instance);

        // Unlike findByFilter, assignment and application ids are tested on the instance's own
        // application reference.
        filter.getAssigned().ifPresent(assigned -> jpaQuery.where(assigned ? instance.application.isNotNull() : instance.application.isNull()));

        filter.getDeleted().ifPresent(deleted -> jpaQuery.where(deleted ? instance.deleted.isTrue() : instance.deleted.isFalse()));

        filter.getApplicationIds().ifPresent(applicationIds -> jpaQuery.where(instance.application.id.in(applicationIds)));

        filter.getInstanceIds().ifPresent(instanceIds -> jpaQuery.where(instance.id.in(instanceIds)));

        filter.getHasDiscoveryTimestamp().ifPresent(hasDiscoveryTimestamp -> jpaQuery.where(hasDiscoveryTimestamp
                ? instance.latestDiscoveryTimestamp.isNotNull() : instance.latestDiscoveryTimestamp.isNull()));

        filter.getTeamIds().ifPresent(teamIds -> jpaQuery.where(
                instance.application.team.id.in(teamIds)
        ));

        return jpaQuery.fetch();
    }

}
