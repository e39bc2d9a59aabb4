/*
 * Querydsl path for the embedded composite key of a team membership. As a BeanPath it is not a
 * query root but a component reached through QTeamRole.id. Its two integer paths, teamId and
 * userAccountId, let queries filter memberships by either column without joining the team or the
 * account.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BeanPath;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QTeamRoleKey is a Querydsl query type for TeamRoleKey
 */
@SuppressWarnings("all")
public class QTeamRoleKey extends BeanPath<TeamRoleKey> {

    private static final long serialVersionUID = 359738494L;

    public static final QTeamRoleKey teamRoleKey = new QTeamRoleKey("teamRoleKey");

    public final NumberPath<Integer> teamId = createNumber("teamId", Integer.class);

    public final NumberPath<Integer> userAccountId = createNumber("userAccountId", Integer.class);

    public QTeamRoleKey(String variable) {
        super(TeamRoleKey.class, PathMetadataFactory.forVariable(variable));
    }

    public QTeamRoleKey(Path<? extends TeamRoleKey> path) {
        super(path.getType(), path.getMetadata());
    }

    public QTeamRoleKey(PathMetadata metadata) {
        super(TeamRoleKey.class, metadata);
    }

}
