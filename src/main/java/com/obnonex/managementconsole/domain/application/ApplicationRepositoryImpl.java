/*
 * Builds a QueryDSL query for non-deleted applications, adding one where clause per criterion set
 * in an ApplicationFilter, and successive where calls are ANDed. Policy and team are left-joined
 * and selected in the same row, so applications that have neither still appear. Both are then
 * copied onto each returned application.
 */
package com.obnonex.managementconsole.domain.application;

import com.querydsl.core.Tuple;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.QPolicy;
import com.obnonex.managementconsole.domain.team.QTeam;
import com.obnonex.managementconsole.domain.team.Team;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationRepositoryImpl implements ApplicationRepositoryCustom {

	private final QApplication QAPPLICATION = QApplication.application;
	private final QPolicy QPOLICY = QPolicy.policy;
	private final QTeam QTEAM = QTeam.team;

	@Autowired(required = false)
	private JPAQueryFactory queryFactory;

	@Override
	public List<Application> findByFilterAndDeletedFalse(ApplicationFilter filter) {
		JPAQuery<Tuple> jpaQuery = queryFactory
				.select(QAPPLICATION, QPOLICY, QTEAM)
				.from(QAPPLICATION)
				.leftJoin(QPOLICY).on(QAPPLICATION.policy.id.eq(QPOLICY.id))
				.leftJoin(QTEAM).on(QAPPLICATION.team.id.eq(QTEAM.id))
				.where(QAPPLICATION.deleted.isFalse());
		// Matches a case-insensitive substring of either name or description; for example, "pay"
		// matches an application named "Payments".
		if (filter.hasSearch()) {
			jpaQuery.where(QAPPLICATION.name.containsIgnoreCase(filter.getSearch())
					.or(QAPPLICATION.description.containsIgnoreCase(filter.getSearch())));
		}
		filter.getPolicyId().ifPresent(policyId -> jpaQuery.where(QAPPLICATION.policy.id.eq(policyId)));
		if (filter.hasApplicationIds()) {
			jpaQuery.where(QAPPLICATION.id.in(filter.getApplicationIds()));
		}
		filter.getTeamIds().ifPresent(teamIds -> jpaQuery.where(QAPPLICATION.team.id.in(teamIds)));
		List<Application> resultList = new ArrayList<>();
		// Tuple positions follow the select order: 0 is the application, 1 the policy and 2 the
		// team. A null in position 1 or 2 means the left join found nothing.
		for (Tuple row: jpaQuery.fetch()) {
			Application application = row.get(0, Application.class);
			application.setPolicy(row.get(1, Policy.class));
			application.setTeam(row.get(2, Team.class));
			resultList.add(application);
		}
		return resultList;
	}
}
