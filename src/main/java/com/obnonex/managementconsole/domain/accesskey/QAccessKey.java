/*
 * Querydsl metamodel for AccessKey, where each public path field stands for one entity property so
 * queries can be built with types checked, for example accessKey1.enabled.isTrue(). Every
 * constructor funnels into the last one, which uses PathInits to decide whether the nested team
 * path is built.
 */
package com.obnonex.managementconsole.domain.accesskey;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;
import com.obnonex.managementconsole.domain.team.QTeam;

import java.time.ZonedDateTime;

/**
 * QAccessKey is a Querydsl query type for AccessKey
 */
public class QAccessKey extends EntityPathBase<AccessKey> {

    private static final long serialVersionUID = 959911154L;

    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Named accessKey1 because the instance field accessKey already holds the string path.
     */
    public static final QAccessKey accessKey1 = new QAccessKey("accessKey1");

    /**
     * Gives access to the paths inherited from BaseEntity.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath accessKey = createString("accessKey");

    public final DateTimePath<ZonedDateTime> creationDate = createDateTime("creationDate", ZonedDateTime.class);

    public final BooleanPath deleted = createBoolean("deleted");

    public final BooleanPath enabled = createBoolean("enabled");

    public final DateTimePath<ZonedDateTime> expirationDate = createDateTime("expirationDate", ZonedDateTime.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final DateTimePath<ZonedDateTime> lastUsedDate = createDateTime("lastUsedDate", ZonedDateTime.class);

    public final StringPath secretKey = createString("secretKey");

    /**
     * Null when the inits don't include team, so following team from such a path throws
     * NullPointerException.
     */
    public final QTeam team;

    public QAccessKey(String variable) {
        this(AccessKey.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAccessKey(Path<? extends AccessKey> path) {
        // Derives the inits for this path from its metadata, so a nested path gets the inits that
        // apply at its depth.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QAccessKey(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QAccessKey(PathMetadata metadata, PathInits inits) {
        this(AccessKey.class, metadata, inits);
    }

    public QAccessKey(Class<? extends AccessKey> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // With the default DIRECT2 inits, team is built here.
        this.team = inits.isInitialized("team") ? new QTeam(forProperty("team")) : null;
    }

}
