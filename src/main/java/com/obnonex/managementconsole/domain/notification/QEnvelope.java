/*
 * Querydsl query type for the Envelope entity, giving typed paths for queries over the envelope's
 * id, lastUpdated and viewed fields and over its notification and subscriber associations. Every
 * constructor leads into the three-argument one, which uses PathInits to decide whether the
 * association paths are built.
 */
package com.obnonex.managementconsole.domain.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.obnonex.managementconsole.domain.QBaseEntity;
import com.obnonex.managementconsole.domain.useraccount.QUserAccount;

import java.time.ZonedDateTime;

public class QEnvelope extends EntityPathBase<Envelope> {

    private static final long serialVersionUID = 1886715261;

    /**
     * DIRECT2 makes the default instances create the notification and subscriber paths, so
     * expressions such as envelope.subscriber work without extra setup.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QEnvelope envelope = new QEnvelope("envelope");

    /**
     * Exposes the paths inherited from the base entity; id and lastUpdated below repeat them for
     * direct access.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    //inherited
    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    //inherited
    public final DateTimePath<ZonedDateTime> lastUpdated = createDateTime("lastUpdated", ZonedDateTime.class);

    public final QNotification notification;

    public final QUserAccount subscriber;

    public final BooleanPath viewed = createBoolean("viewed");

    public QEnvelope(String variable) {
        this(Envelope.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QEnvelope(Path<? extends Envelope> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QEnvelope(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QEnvelope(PathMetadata metadata, PathInits inits) {
        this(Envelope.class, metadata, inits);
    }

    public QEnvelope(Class<? extends Envelope> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // An association path is built only when inits asks for it; otherwise the field stays null
        // and dereferencing it throws NullPointerException.
        this.notification = inits.isInitialized("notification") ? new QNotification(forProperty("notification"), inits.get("notification")) : null;
        this.subscriber = inits.isInitialized("subscriber") ? new QUserAccount(forProperty("subscriber"), inits.get("subscriber")) : null;
    }
}
