package com.obnonex.managementconsole.domain.mod;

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

/**
 * QArmrMod is a Querydsl query type for ArmrMod
 */
@SuppressWarnings("all")
public class QArmrMod extends EntityPathBase<ArmrMod> {

    private static final long serialVersionUID = -207857890L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QArmrMod armrMod = new QArmrMod("armrMod");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath content = createString("content");

    public final DateTimePath<java.time.ZonedDateTime> creationDate = createDateTime("creationDate", java.time.ZonedDateTime.class);

    public final BooleanPath deleted = createBoolean("deleted");

    public final StringPath description = createString("description");

    public final BooleanPath enabled = createBoolean("enabled");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final DateTimePath<java.time.ZonedDateTime> lastUpdated = createDateTime("lastUpdated", java.time.ZonedDateTime.class);

    public final StringPath name = createString("name");

    public final com.obnonex.managementconsole.domain.policy.QPolicy policy;

    public final StringPath version = createString("version");

    public QArmrMod(String variable) {
        this(ArmrMod.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QArmrMod(Path<? extends ArmrMod> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QArmrMod(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QArmrMod(PathMetadata metadata, PathInits inits) {
        this(ArmrMod.class, metadata, inits);
    }

    public QArmrMod(Class<? extends ArmrMod> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.policy = inits.isInitialized("policy") ? new com.obnonex.managementconsole.domain.policy.QPolicy(forProperty("policy"), inits.get("policy")) : null;
    }

}
