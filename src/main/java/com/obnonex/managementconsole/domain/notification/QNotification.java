package com.obnonex.managementconsole.domain.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.ListPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QNotification is a Querydsl query type for Notification
 */
@SuppressWarnings("all")
public class QNotification extends EntityPathBase<Notification> {

    private static final long serialVersionUID = 1033790796L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QNotification notification = new QNotification("notification");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final DateTimePath<java.time.ZonedDateTime> creationDate = createDateTime("creationDate", java.time.ZonedDateTime.class);

    public final StringPath data = createString("data");

    public final ListPath<Envelope, QEnvelope> envelopes = this.<Envelope, QEnvelope>createList("envelopes", Envelope.class, QEnvelope.class, PathInits.DIRECT2);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> reference = createNumber("reference", Integer.class);

    public final EnumPath<armrlang.api.core.ArmrSeverity> severity = createEnum("severity", armrlang.api.core.ArmrSeverity.class);

    public final EnumPath<NotificationType> type = createEnum("type", NotificationType.class);

    public final com.obnonex.managementconsole.domain.useraccount.QUserAccount user;

    public QNotification(String variable) {
        this(Notification.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QNotification(Path<? extends Notification> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QNotification(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QNotification(PathMetadata metadata, PathInits inits) {
        this(Notification.class, metadata, inits);
    }

    public QNotification(Class<? extends Notification> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.user = inits.isInitialized("user") ? new com.obnonex.managementconsole.domain.useraccount.QUserAccount(forProperty("user"), inits.get("user")) : null;
    }

}
