/*
 * Describes the Instance entity as QueryDSL paths, so that queries can name its columns and
 * associations in typed expressions, as the repository does through the shared static instance.
 * Simple fields become string, number, boolean, date-time or enum paths created from their
 * property names. Application and container are nested query types, built only when the path inits
 * allow it. Every constructor funnels into the last one, which decides those two nested paths.
 */
package com.obnonex.managementconsole.domain.instance;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;
import com.obnonex.managementconsole.domain.application.QApplication;
import com.obnonex.managementconsole.domain.container.QContainer;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;

import java.time.ZonedDateTime;

/**
 * QInstance is a Querydsl query type for Instance
 */
@SuppressWarnings("all")
public class QInstance extends EntityPathBase<Instance> {

    private static final long serialVersionUID = -1844217128L;

    /**
     * DIRECT2 initialises associations two levels deep, so paths such as
     * instance.application.team.id, used by the repository, exist on the default instance.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared root under the variable name instance; queries that use it all refer to that one
     * alias.
     */
    public static final QInstance instance = new QInstance("instance");

    /**
     * Exposes the paths of the properties inherited from the base entity.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath alias = createString("alias");

    /**
     * Null when the instance is constructed with inits that leave application uninitialised;
     * dereferencing it then throws NullPointerException.
     */
    public final QApplication application;

    public final StringPath applicationArgs = createString("applicationArgs");

    public final StringPath applicationPath = createString("applicationPath");

    public final StringPath armrMaxVersion = createString("armrMaxVersion");

    public final StringPath armrMinVersion = createString("armrMinVersion");

    public final StringPath armrModels = createString("armrModels");

    public final QContainer container;

    /**
     * Soft-delete flag: the service sets it rather than removing rows, and the repository filters
     * test it.
     */
    public final BooleanPath deleted = createBoolean("deleted");

    public final EnumPath<DiscoveryEnabled> discoveryEnabled = createEnum("discoveryEnabled", DiscoveryEnabled.class);

    public final EnumPath<InstanceDiscoveryStatus> discoveryStatus = createEnum("discoveryStatus", InstanceDiscoveryStatus.class);

    public final NumberPath<Integer> eventBufferSize = createNumber("eventBufferSize", Integer.class);

    public final EnumPath<InstanceEventWriteStatus> eventWriteStatus = createEnum("eventWriteStatus", InstanceEventWriteStatus.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final DateTimePath<ZonedDateTime> lastEventWriteDate = createDateTime("lastEventWriteDate", ZonedDateTime.class);

    public final DateTimePath<ZonedDateTime> lastStatusCallDate = createDateTime("lastStatusCallDate", ZonedDateTime.class);

    public final NumberPath<Long> latestDiscoveryTimestamp = createNumber("latestDiscoveryTimestamp", Long.class);

    public final StringPath name = createString("name");

    public final StringPath pluginVersion = createString("pluginVersion");

    public final StringPath productType = createString("productType");

    public final EnumPath<InstanceStatus> status = createEnum("status", InstanceStatus.class);

    public QInstance(String variable) {
        this(Instance.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * Reuses the type and metadata of an existing path and derives the inits for that position
     * from INITS.
     */
    public QInstance(Path<? extends Instance> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QInstance(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QInstance(PathMetadata metadata, PathInits inits) {
        this(Instance.class, metadata, inits);
    }

    /**
     * Each association is created from its property path and the sub-inits for that name, or else
     * left null.
     */
    public QInstance(Class<? extends Instance> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.application = inits.isInitialized("application") ? new QApplication(forProperty("application"), inits.get("application")) : null;
        this.container = inits.isInitialized("container") ? new QContainer(forProperty("container"), inits.get("container")) : null;
    }

}
