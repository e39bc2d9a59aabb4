/*
 * Querydsl query type for NotificationSeverity, with typed paths for id and for two enum columns:
 * the NotificationType and the ArmrSeverity attached to it. No associations are mapped, so the
 * constructors take no PathInits.
 */
package com.obnonex.managementconsole.domain.notification;

import armrlang.api.core.ArmrSeverity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

public class QNotificationSeverity extends EntityPathBase<NotificationSeverity> {

    private static final long serialVersionUID = -161564875;

    /**
     * Shared default instance; a query that joins this entity twice needs a second instance with a
     * different variable name.
     */
    public static final QNotificationSeverity notificationSeverity = new QNotificationSeverity("notificationSeverity");

    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * Enum path, so predicates compare against NotificationType constants, for example
     * notificationSeverity.notificationType.eq(NotificationType.EVENT_ALERT).
     */
    public final EnumPath<NotificationType> notificationType = createEnum("notificationType", NotificationType.class);

    public final EnumPath<ArmrSeverity> severity = createEnum("severity", ArmrSeverity.class);

    public QNotificationSeverity(String variable) {
        super(NotificationSeverity.class, PathMetadataFactory.forVariable(variable));
    }

    public QNotificationSeverity(Path<? extends NotificationSeverity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNotificationSeverity(PathMetadata metadata) {
        super(NotificationSeverity.class, metadata);
    }
}
