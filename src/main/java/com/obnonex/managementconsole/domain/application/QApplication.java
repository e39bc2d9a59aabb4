/*
 * Querydsl metamodel of Application. Each public path names one persistent property for type-safe
 * predicates and ordering, for example QApplication.application.deleted.isFalse(). The static
 * instance is the usual query root, and the other constructors build the same type for joins or
 * nested paths. The reference paths policy and team are created only as deep as the PathInits
 * allow, which bounds how far query code can navigate without an explicit join.
 */
package com.obnonex.managementconsole.domain.application;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QApplication is a Querydsl query type for Application
 */
@SuppressWarnings("all")
public class QApplication extends EntityPathBase<Application> {

    private static final long serialVersionUID = -2129383120L;

    /**
     * DIRECT2 means that, from a root path, policy and team are created along with QPolicy's own
     * direct references; anything deeper stays null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QApplication application = new QApplication("application");

    /**
     * Exposes the BaseEntity-level view through this same path.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final BooleanPath appKeyEnabled = createBoolean("appKeyEnabled");

    public final StringPath applicationKey = createString("applicationKey");

    public final EnumPath<Database> database = createEnum("database", Database.class);

    public final BooleanPath deleted = createBoolean("deleted");

    public final StringPath description = createString("description");

    public final EnumPath<com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled> discoveryEnabled = createEnum("discoveryEnabled", com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath name = createString("name");

    public final EnumPath<OperatingSystem> operatingSystem = createEnum("operatingSystem", OperatingSystem.class);

    public final com.obnonex.managementconsole.domain.policy.QPolicy policy;

    public final NumberPath<Integer> purgeIntervalInHours = createNumber("purgeIntervalInHours", Integer.class);

    public final com.obnonex.managementconsole.domain.team.QTeam team;

    public QApplication(String variable) {
        this(Application.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QApplication(Path<? extends Application> path) {
        // PathInits.getFor keeps INITS for a root path and gives less depth to a nested one, so
        // each level of nesting builds fewer reference paths.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QApplication(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QApplication(PathMetadata metadata, PathInits inits) {
        this(Application.class, metadata, inits);
    }

    public QApplication(Class<? extends Application> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // policy receives the nested inits so QPolicy can build its own references. If "policy" is
        // not initialised, the field is null, and navigating through it throws
        // NullPointerException.
        this.policy = inits.isInitialized("policy") ? new com.obnonex.managementconsole.domain.policy.QPolicy(forProperty("policy"), inits.get("policy")) : null;
        // team is built from its property path alone, with no nested inits passed down.
        this.team = inits.isInitialized("team") ? new com.obnonex.managementconsole.domain.team.QTeam(forProperty("team")) : null;
    }

}
