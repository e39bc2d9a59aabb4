/*
 * Querydsl metamodel of Container, with one path per persistent property for type-safe queries
 * such as QContainer.container.runtimeLanguage.eq(value). The platform reference path exists only
 * when the PathInits allow it. The static instance serves as the query root, and the other
 * constructors build the type for joins or nested use.
 */
package com.obnonex.managementconsole.domain.container;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QContainer is a Querydsl query type for Container
 */
@SuppressWarnings("all")
public class QContainer extends EntityPathBase<Container> {

    private static final long serialVersionUID = -856236590L;

    /**
     * From a root path, DIRECT2 creates platform along with QPlatform's direct references.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QContainer container = new QContainer("container");

    /**
     * Exposes the BaseEntity-level view through this same path.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath agentPath = createString("agentPath");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath obnonexHome = createString("obnonexHome");

    public final com.obnonex.managementconsole.domain.platform.QPlatform platform;

    public final StringPath runtimeHome = createString("runtimeHome");

    public final EnumPath<com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage> runtimeLanguage = createEnum("runtimeLanguage", com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage.class);

    public final StringPath runtimeVersion = createString("runtimeVersion");

    public QContainer(String variable) {
        this(Container.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QContainer(Path<? extends Container> path) {
        // PathInits.getFor keeps INITS for a root path and gives less depth to a nested one, so
        // container paths reached through other query types build fewer references.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QContainer(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QContainer(PathMetadata metadata, PathInits inits) {
        this(Container.class, metadata, inits);
    }

    public QContainer(Class<? extends Container> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // When platform is not initialised, the field is null, and container.platform.something
        // throws NullPointerException. The QPlatform is built from its property path alone.
        this.platform = inits.isInitialized("platform") ? new com.obnonex.managementconsole.domain.platform.QPlatform(forProperty("platform")) : null;
    }

}
