/*
 * Querydsl query type that builds typed paths to a TeamRole and its id, role, team and user
 * account, for predicates and joins in queries. The static teamRole instance is the usual root.
 * Every other constructor funnels into the three-argument one, which creates an association path
 * only when the PathInits marks that property as initialized and leaves it null otherwise. The
 * default INITS, DIRECT2, initializes direct properties two levels deep, so
 * teamRole.userAccount.role is ready to use from the root.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.PathInits;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QTeamRole is a Querydsl query type for TeamRole
 */
@SuppressWarnings("all")
public class QTeamRole extends EntityPathBase<TeamRole> {

    private static final long serialVersionUID = 262978081L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QTeamRole teamRole = new QTeamRole("teamRole");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final QTeamRoleKey id;

    public final QUserRole role;

    public final com.obnonex.managementconsole.domain.team.QTeam team;

    public final QUserAccount userAccount;

    public QTeamRole(String variable) {
        this(TeamRole.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QTeamRole(Path<? extends TeamRole> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QTeamRole(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QTeamRole(PathMetadata metadata, PathInits inits) {
        this(TeamRole.class, metadata, inits);
    }

    public QTeamRole(Class<? extends TeamRole> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.id = inits.isInitialized("id") ? new QTeamRoleKey(forProperty("id")) : null;
        this.role = inits.isInitialized("role") ? new QUserRole(forProperty("role")) : null;
        this.team = inits.isInitialized("team") ? new com.obnonex.managementconsole.domain.team.QTeam(forProperty("team")) : null;
        // Only the user account receives nested inits, so its own role path follows the same depth
        // rule.
        this.userAccount = inits.isInitialized("userAccount") ? new QUserAccount(forProperty("userAccount"), inits.get("userAccount")) : null;
    }

}
