/*
 * Querydsl path type for ActivityCount. It provides typed paths for the type and count properties.
 * Its static create method builds a constructor projection, which the repository uses to turn
 * grouped query rows directly into ActivityCount objects.
 */
package com.obnonex.managementconsole.domain.report;

import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.obnonex.managementconsole.domain.notification.NotificationType;

/**
 * QActivityCount is a Querydsl query type for ActivityCount
 */
public class QActivityCount extends EntityPathBase<ActivityCount> {

    private static final long serialVersionUID = -217143620L;

    public static ConstructorExpression<ActivityCount> create(Expression<NotificationType> type, Expression<Long> count) {
        // The explicit parameter classes select the ActivityCount constructor that takes a
        // NotificationType and a primitive long, so the count expression is bound to that
        // signature.
        return Projections.constructor(ActivityCount.class, new Class<?>[]{NotificationType.class, long.class}, type, count);
    }

    /**
     * Shared default instance, with the query alias activityCount.
     */
    public static final QActivityCount activityCount = new QActivityCount("activityCount");

    public final NumberPath<Long> count = createNumber("count", Long.class);

    public final EnumPath<NotificationType> type = createEnum("type", NotificationType.class);

    public QActivityCount(String variable) {
        super(ActivityCount.class, PathMetadataFactory.forVariable(variable));
    }

    public QActivityCount(Path<? extends ActivityCount> path) {
        super(path.getType(), path.getMetadata());
    }

    public QActivityCount(PathMetadata metadata) {
        super(ActivityCount.class, metadata);
    }

}
