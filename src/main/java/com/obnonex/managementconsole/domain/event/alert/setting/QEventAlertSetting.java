/*
 * Querydsl query type for EventAlertSetting, giving one typed path per persistent field so
 * predicates can be built without string property names. The shared static instance serves
 * ordinary queries. The constructors let the type be bound to a named variable, an existing path
 * or explicit metadata.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

import armrlang.api.core.ArmrSeverity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;

import java.time.ZonedDateTime;

/**
 * QEventAlertSetting is a Querydsl query type for EventAlertSetting
 */
public class QEventAlertSetting extends EntityPathBase<EventAlertSetting> {

    private static final long serialVersionUID = 1269972820L;

    /**
     * Default instance whose variable name is eventAlertSetting, for use in most queries.
     */
    public static final QEventAlertSetting eventAlertSetting = new QEventAlertSetting("eventAlertSetting");

    public final BooleanPath enabled = createBoolean("enabled");

    public final NumberPath<Integer> intervalInMinutes = createNumber("intervalInMinutes", Integer.class);

    public final DateTimePath<ZonedDateTime> lastRun = createDateTime("lastRun", ZonedDateTime.class);

    /**
     * Each element of the methods collection is exposed as an enum path, so predicates can test
     * membership of individual methods.
     */
    public final SetPath<EventAlertSettingMethod, EnumPath<EventAlertSettingMethod>> methods = this.<EventAlertSettingMethod, EnumPath<EventAlertSettingMethod>>createSet("methods", EventAlertSettingMethod.class, EnumPath.class, PathInits.DIRECT2);

    public final EnumPath<ArmrSeverity> severity = createEnum("severity", ArmrSeverity.class);

    public final NumberPath<Integer> threshold = createNumber("threshold", Integer.class);

    /**
     * Creates a root path under a custom alias, for example to use the entity twice in one query.
     */
    public QEventAlertSetting(String variable) {
        super(EventAlertSetting.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the type and metadata of an existing path, so the new object refers to the same place
     * in a query.
     */
    public QEventAlertSetting(Path<? extends EventAlertSetting> path) {
        super(path.getType(), path.getMetadata());
    }

    public QEventAlertSetting(PathMetadata metadata) {
        super(EventAlertSetting.class, metadata);
    }

}
