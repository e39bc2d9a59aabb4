/*
 * Runs one Querydsl query that loads non-deleted mods together with their policy, the policy's
 * team and a count of non-deleted rules. It then attaches those parts to each ArmrMod. findAll is
 * findByFilter with no filter. A filter adds conditions before the fetch.
 */
package com.obnonex.managementconsole.domain.mod;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.QPolicy;
import com.obnonex.managementconsole.domain.rule.QArmrRuleSummary;
import com.obnonex.managementconsole.domain.team.QTeam;
import com.obnonex.managementconsole.domain.team.Team;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ArmrModRepositoryImpl implements ArmrModRepositoryCustom {

    @Autowired(required = false)
    private JPAQueryFactory queryFactory;

    private static final QArmrRuleSummary QARMR_RULE_SUMMARY = QArmrRuleSummary.armrRuleSummary;
    private static final QArmrMod QARMR_MOD = QArmrMod.armrMod;
    private static final QPolicy QPOLICY = QPolicy.policy;
    private static final QTeam QTEAM = QTeam.team;
    private static final String RULE_COUNT_QUERY_NAME = "rule_count";

    @Override
    public List<ArmrMod> findAll(){
        return findByFilter(null);
    }

    @Override
    public List<ArmrMod> findByFilter(ArmrModFilter filter) {

        // Correlated subquery that counts the not-deleted rule summaries of the current outer mod.
        // SQL COUNT gives 0 for a mod with no rules.
        final Expression<Long> subQuery = ExpressionUtils.as(
                JPAExpressions.select(QARMR_RULE_SUMMARY.count())
                        .from(QARMR_RULE_SUMMARY)
                        .where(QARMR_RULE_SUMMARY.mod.id.eq(QARMR_MOD.id)
                                .and(QARMR_RULE_SUMMARY.deleted.isFalse())), RULE_COUNT_QUERY_NAME);
        // The inner join drops mods whose policy row is missing. The left join keeps a policy with
        // no team; then tuple element 2 is null and the policy's team is set to null.
        JPAQuery<Tuple> jpaQuery = queryFactory.select(QARMR_MOD,
                QPOLICY,
                QTEAM,
                subQuery)
                .from(QARMR_MOD)
                .innerJoin(QPOLICY).on(QARMR_MOD.policy.id.eq(QPOLICY.id))
                .leftJoin(QTEAM).on(QPOLICY.team.id.eq(QTEAM.id))
                .where(QARMR_MOD.deleted.isFalse());

        if (filter != null) {
            buildWhereFilter(jpaQuery, filter);
        }

        List<ArmrMod> mods = new ArrayList<>();
        // Tuple positions follow the select order: 0 mod, 1 policy, 2 team, 3 rule count.
        for (Tuple row : jpaQuery.fetch()) {
            ArmrMod mod = row.get(0, ArmrMod.class);
            Policy policy = row.get(1, Policy.class);
            policy.setTeam(row.get(2, Team.class));

            mod.setPolicy(policy);
            // The count replaces the transient rulesCount without loading the rule set, so
            // getRules stays empty here.
            mod.setRulesCount(row.get(3, Long.class).intValue());
            mods.add(mod);
        }

        return mods;
    }


    /**
     * Each present criterion adds a where clause that Querydsl ANDs with the earlier ones and with
     * the deleted check. Name, description, version and policy id must match whole values, and
     * enabled picks true or false rows.
     */
    private void buildWhereFilter(JPAQuery<?> jpaQuery, ArmrModFilter filter) {
        filter.getName().ifPresent(name -> jpaQuery.where(QARMR_MOD.name.eq(name)));
        filter.getDescription().ifPresent(description -> jpaQuery.where(QARMR_MOD.description.eq(description)));
        filter.getPolicyId().ifPresent(policyId -> jpaQuery.where(QARMR_MOD.policy.id.eq(policyId)));
        filter.getEnabled().ifPresent(enabled -> {
            if (enabled) {
                jpaQuery.where(QARMR_MOD.enabled.isTrue());
            } else {
                jpaQuery.where(QARMR_MOD.enabled.isFalse());
            }
        });
        filter.getVersion().ifPresent(version -> jpaQuery.where(QARMR_MOD.version.eq(version)));
        // The term matches when it occurs anywhere in name, description or version, ignoring case,
        // so "net" matches the name "NetFilter". These three are ORed together, then ANDed with
        // the rest.
        if (filter.hasSearch()) {
            jpaQuery.where(QARMR_MOD.name.containsIgnoreCase(filter.getSearch())
                    .or(QARMR_MOD.description.containsIgnoreCase(filter.getSearch()))
                    .or(QARMR_MOD.version.containsIgnoreCase(filter.getSearch())));
        }
    }

}
