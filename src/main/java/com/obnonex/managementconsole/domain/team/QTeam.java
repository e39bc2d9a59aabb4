/*
 * Querydsl path model for the Team entity, used to build type-safe queries. Each public field is a
 * typed path to one Team property, and the shared static instance 'team' serves as the default
 * query variable. Collection fields are SetPaths whose elements are modelled by their own Q types.
 * _super gives access to the properties declared in the base entity model. The three constructors
 * differ only in how the path metadata is supplied.
 */
package com.obnonex.managementconsole.domain.team;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QTeam is a Querydsl query type for Team
 */
@SuppressWarnings("this-escape")
public class QTeam extends EntityPathBase<Team> {

    private static final long serialVersionUID = 200668760L;

    /**
     * Shared root path named "team". A query that needs the same entity twice, such as a
     * self-join, needs a second instance built with a different variable name.
     */
    public static final QTeam team = new QTeam("team");

    /**
     * Wraps this same path in the base entity's model, so inherited properties resolve against
     * this root.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    /**
     * The string passed to createSet must match the entity's property name, because queries refer
     * to the property by that name.
     */
    public final SetPath<com.obnonex.managementconsole.domain.accesskey.AccessKey, com.obnonex.managementconsole.domain.accesskey.QAccessKey> accessKeys = this.<com.obnonex.managementconsole.domain.accesskey.AccessKey, com.obnonex.managementconsole.domain.accesskey.QAccessKey>createSet("accessKeys", com.obnonex.managementconsole.domain.accesskey.AccessKey.class, com.obnonex.managementconsole.domain.accesskey.QAccessKey.class, PathInits.DIRECT2);

    public final SetPath<com.obnonex.managementconsole.domain.application.Application, com.obnonex.managementconsole.domain.application.QApplication> applications = this.<com.obnonex.managementconsole.domain.application.Application, com.obnonex.managementconsole.domain.application.QApplication>createSet("applications", com.obnonex.managementconsole.domain.application.Application.class, com.obnonex.managementconsole.domain.application.QApplication.class, PathInits.DIRECT2);

    public final DateTimePath<java.time.ZonedDateTime> creationDate = createDateTime("creationDate", java.time.ZonedDateTime.class);

    public final StringPath description = createString("description");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final DateTimePath<java.time.ZonedDateTime> lastUpdated = createDateTime("lastUpdated", java.time.ZonedDateTime.class);

    public final StringPath name = createString("name");

    public final SetPath<com.obnonex.managementconsole.domain.policy.Policy, com.obnonex.managementconsole.domain.policy.QPolicy> policies = this.<com.obnonex.managementconsole.domain.policy.Policy, com.obnonex.managementconsole.domain.policy.QPolicy>createSet("policies", com.obnonex.managementconsole.domain.policy.Policy.class, com.obnonex.managementconsole.domain.policy.QPolicy.class, PathInits.DIRECT2);

    public final SetPath<com.obnonex.managementconsole.domain.useraccount.TeamRole, com.obnonex.managementconsole.domain.useraccount.QTeamRole> teamRoles = this.<com.obnonex.managementconsole.domain.useraccount.TeamRole, com.obnonex.managementconsole.domain.useraccount.QTeamRole>createSet("teamRoles", com.obnonex.managementconsole.domain.useraccount.TeamRole.class, com.obnonex.managementconsole.domain.useraccount.QTeamRole.class, PathInits.DIRECT2);

    /**
     * Builds root metadata for a query variable with the given name, e.g. "team" for the static
     * instance.
     */
    public QTeam(String variable) {
        super(Team.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes its type from the given path rather than from Team.class, so a path to a subtype keeps
     * its own type.
     */
    public QTeam(Path<? extends Team> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Accepts ready-made metadata, which lets this model stand for a Team reached through another
     * path instead of a root variable.
     */
    public QTeam(PathMetadata metadata) {
        super(Team.class, metadata);
    }

}
