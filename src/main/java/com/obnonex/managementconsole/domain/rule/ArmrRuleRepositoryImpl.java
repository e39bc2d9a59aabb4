/*
 * Runs one Querydsl query joining each rule to its mod, the mod's policy and the policy's team,
 * then wires those entities onto the rule by hand. Deleted rules and rules of deleted mods are
 * excluded. A filter can further restrict by mod id or policy id, and findAll sends no filter down
 * the same path. No ordering is applied.
 */
package com.obnonex.managementconsole.domain.rule;

import com.querydsl.core.Tuple;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.mod.QArmrMod;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.QPolicy;
import com.obnonex.managementconsole.domain.team.QTeam;
import com.obnonex.managementconsole.domain.team.Team;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ArmrRuleRepositoryImpl implements ArmrRuleRepositoryCustom {

    @Autowired(required = false)
    private JPAQueryFactory queryFactory;

    private static final QArmrRuleSummary QARMR_RULE_SUMMARY = QArmrRuleSummary.armrRuleSummary;
    private static final QArmrMod QARMR_MOD = QArmrMod.armrMod;
    private static final QPolicy QPOLICY = QPolicy.policy;
    private static final QTeam QTEAM = QTeam.team;

    @Override
    public List<ArmrRuleSummary> findAll() {
        return findByFilter(null);
    }

    @Override
    public List<ArmrRuleSummary> findByFilter(RuleFilter filter) {

        // The inner joins drop rules that have no matching mod or policy. The left join keeps
        // policies with no team, whose team column then comes back null.
        JPAQuery<Tuple> jpaQuery = queryFactory.select(QARMR_RULE_SUMMARY, QARMR_MOD, QPOLICY, QTEAM)
                .from(QARMR_RULE_SUMMARY)
                .innerJoin(QARMR_MOD).on(QARMR_RULE_SUMMARY.mod.id.eq(QARMR_MOD.id))
                .innerJoin(QPOLICY).on(QARMR_MOD.policy.id.eq(QPOLICY.id))
                .leftJoin(QTEAM).on(QPOLICY.team.id.eq(QTEAM.id))
                .where(QARMR_RULE_SUMMARY.deleted.isFalse()
                        .and(QARMR_MOD.deleted.isFalse())
                );

        // A null filter adds no conditions beyond the deleted checks.
        if (filter != null) {
            buildWhereFilter(jpaQuery, filter);
        }

        List<ArmrRuleSummary> rules = new ArrayList<>();
        for(Tuple row : jpaQuery.fetch()) {
            // Tuple positions follow the select order: rule, mod, policy, team.
            ArmrRuleSummary rule = row.get(0, ArmrRuleSummary.class);

            ArmrMod mod = row.get(1, ArmrMod.class);
            Policy policy = row.get(2, Policy.class);
            Team team = row.get(3, Team.class);
            // The team may be null from the left join and is set as it is.
            policy.setTeam(team);

            mod.setPolicy(policy);

            rule.setMod(mod);
            rules.add(rule);
        }
        return rules;
    }

    private void buildWhereFilter(JPAQuery<Tuple> jpaQuery, RuleFilter filter) {
        // Each where call is ANDed with the earlier conditions, so when both ids are given, both
        // must match.
        filter.getModId().ifPresent(modId -> jpaQuery.where(QARMR_RULE_SUMMARY.mod.id.eq(modId)));
        filter.getPolicyId().ifPresent(policyId -> jpaQuery.where(QARMR_MOD.policy.id.eq(policyId)));
    }

}
