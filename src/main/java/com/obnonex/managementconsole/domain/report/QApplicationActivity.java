/*
 * Querydsl path type for ApplicationActivity. It provides typed paths for the id, the application
 * and notification associations, and the inherited base-entity properties through _super. Every
 * constructor funnels into the last one, which creates an association path only when its PathInits
 * marks it as initialized. The repository joins through notification and filters on
 * application.id, so both must be created for the default instance.
 */
package com.obnonex.managementconsole.domain.report;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.PathInits;

/**
 * QApplicationActivity is a Querydsl query type for ApplicationActivity
 */
public class QApplicationActivity extends EntityPathBase<ApplicationActivity> {

    private static final long serialVersionUID = -836688133L;

    /**
     * DIRECT2 initializes associations two levels deep, so the default instance has non-null
     * application and notification paths and chains such as application.id work.
     */
    private static final com.querydsl.core.types.dsl.PathInits INITS = com.querydsl.core.types.dsl.PathInits.DIRECT2;

    public static final QApplicationActivity applicationActivity = new QApplicationActivity("applicationActivity");

    public final com.obnonex.managementconsole.domain.QBaseEntity _super = new com.obnonex.managementconsole.domain.QBaseEntity(this);

    public final com.obnonex.managementconsole.domain.application.QApplication application;

    public final com.querydsl.core.types.dsl.NumberPath<Integer> id = createNumber("id", Integer.class);

    public final com.obnonex.managementconsole.domain.notification.QNotification notification;

    public QApplicationActivity(String variable) {
        this(ApplicationActivity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QApplicationActivity(Path<? extends ApplicationActivity> path) {
        // Inits are derived from this path's metadata together with INITS, so which association
        // fields exist depends on how the path was reached.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QApplicationActivity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QApplicationActivity(PathMetadata metadata, PathInits inits) {
        this(ApplicationActivity.class, metadata, inits);
    }

    public QApplicationActivity(Class<? extends ApplicationActivity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // An association not marked in inits leaves its field null, and dereferencing that field
        // throws NullPointerException.
        this.application = inits.isInitialized("application") ? new com.obnonex.managementconsole.domain.application.QApplication(forProperty("application"), inits.get("application")) : null;
        this.notification = inits.isInitialized("notification") ? new com.obnonex.managementconsole.domain.notification.QNotification(forProperty("notification"), inits.get("notification")) : null;
    }

}
