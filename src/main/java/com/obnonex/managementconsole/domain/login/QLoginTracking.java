/*
 * Querydsl query type for the LoginTracking entity, where each public path field stands for one
 * entity property. This lets queries name columns with type checks instead of strings. The static
 * loginTracking instance is the default root alias, and _super reaches properties declared in
 * BaseEntity.
 */
package com.obnonex.managementconsole.domain.login;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

import java.time.ZonedDateTime;

public class QLoginTracking extends EntityPathBase<LoginTracking> {

    private static final long serialVersionUID = -1195056699L;

    public static final QLoginTracking loginTracking = new QLoginTracking("loginTracking");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final BooleanPath ignored = createBoolean("ignored");

    public final StringPath ipAddress = createString("ipAddress");

    public final DateTimePath<ZonedDateTime> loginAttemptDate = createDateTime("loginAttemptDate", ZonedDateTime.class);

    public final BooleanPath success = createBoolean("success");

    public final StringPath username = createString("username");

    /**
     * Builds a root path whose alias is the given variable name.
     */
    public QLoginTracking(String variable) {
        super(LoginTracking.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from another path, so this entity can be addressed through that
     * path.
     */
    public QLoginTracking(Path<? extends LoginTracking> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Builds a path from ready-made metadata, always typed as LoginTracking.
     */
    public QLoginTracking(PathMetadata metadata) {
        super(LoginTracking.class, metadata);
    }

}
