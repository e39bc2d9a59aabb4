/*
 * Querydsl query type for Policy: each field is a typed path to one Policy property, used to build
 * type-safe queries and joins. The static policy instance is the usual root, and every constructor
 * ends in the three-argument one. That constructor creates the rulesFile and team paths only when
 * the given PathInits marks them initialized, and leaves them null otherwise. Plain properties and
 * the applications set are always created.
 */
package com.obnonex.managementconsole.domain.policy;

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
 * QPolicy is a Querydsl query type for Policy
 */
@SuppressWarnings("all")
public class QPolicy extends EntityPathBase<Policy> {

    private static final long serialVersionUID = -1997651284L;

    /**
     * Default initialization passed down by the constructors; with DIRECT2 the direct entity paths
     * of a root, such as team and rulesFile, are created instead of being left null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QPolicy policy = new QPolicy("policy");

    /**
     * Gives access to the inherited base-entity properties through a QBaseEntity bound to this
     * path.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    /**
     * A set path whose element paths are QApplication, so queries can join or test any() over a
     * policy's applications.
     */
    public final SetPath<com.obnonex.managementconsole.domain.application.Application, com.obnonex.managementconsole.domain.application.QApplication> applications = this.<com.obnonex.managementconsole.domain.application.Application, com.obnonex.managementconsole.domain.application.QApplication>createSet("applications", com.obnonex.managementconsole.domain.application.Application.class, com.obnonex.managementconsole.domain.application.QApplication.class, PathInits.DIRECT2);

    public final StringPath description = createString("description");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final DateTimePath<java.time.ZonedDateTime> lastUpdated = createDateTime("lastUpdated", java.time.ZonedDateTime.class);

    public final StringPath name = createString("name");

    public final com.obnonex.managementconsole.domain.file.QFile rulesFile;

    public final com.obnonex.managementconsole.domain.team.QTeam team;

    public QPolicy(String variable) {
        this(Policy.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPolicy(Path<? extends Policy> path) {
        // Reuses the given path's type and metadata; PathInits.getFor works out which nested paths
        // to create at that position from INITS.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPolicy(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPolicy(PathMetadata metadata, PathInits inits) {
        this(Policy.class, metadata, inits);
    }

    public QPolicy(Class<? extends Policy> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Null unless inits marks rulesFile, so navigating policy.rulesFile from a path built with
        // narrower inits throws NullPointerException.
        this.rulesFile = inits.isInitialized("rulesFile") ? new com.obnonex.managementconsole.domain.file.QFile(forProperty("rulesFile")) : null;
        this.team = inits.isInitialized("team") ? new com.obnonex.managementconsole.domain.team.QTeam(forProperty("team")) : null;
    }

}
