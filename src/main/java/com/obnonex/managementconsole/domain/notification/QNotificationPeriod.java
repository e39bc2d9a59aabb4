/*
 * Querydsl query type for NotificationPeriod, exposing id, periodOrder and timeInSeconds as
 * numeric paths for typed queries. The entity has no association paths, so the constructors pass
 * only the type and metadata to EntityPathBase and take no PathInits.
 */
package com.obnonex.managementconsole.domain.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

public class QNotificationPeriod extends EntityPathBase<NotificationPeriod> {

    private static final long serialVersionUID = 1093715961;

    /**
     * Default instance with the variable name notificationPeriod; build a second instance with
     * another name when the entity appears twice in one query, as in a self-join.
     */
    public static final QNotificationPeriod notificationPeriod = new QNotificationPeriod("notificationPeriod");

    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> periodOrder = createNumber("periodOrder", Integer.class);

    public final NumberPath<Integer> timeInSeconds = createNumber("timeInSeconds", Integer.class);

    public QNotificationPeriod(String variable) {
        super(NotificationPeriod.class, PathMetadataFactory.forVariable(variable));
    }

    public QNotificationPeriod(Path<? extends NotificationPeriod> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNotificationPeriod(PathMetadata metadata) {
        super(NotificationPeriod.class, metadata);
    }
}
