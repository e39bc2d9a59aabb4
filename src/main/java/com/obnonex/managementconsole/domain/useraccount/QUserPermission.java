/*
 * Querydsl query type for UserPermission, whose single path is the permission enum that also
 * serves as its id. Having no associations, it needs no PathInits, and each constructor passes
 * straight to EntityPathBase; the static userPermission instance is the default root for queries.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;

/**
 * QUserPermission is a Querydsl query type for UserPermission
 */
@SuppressWarnings("all")
public class QUserPermission extends EntityPathBase<UserPermission> {

    private static final long serialVersionUID = -929166552L;

    public static final QUserPermission userPermission = new QUserPermission("userPermission");

    public final EnumPath<Permission> permission = createEnum("permission", Permission.class);

    public QUserPermission(String variable) {
        super(UserPermission.class, PathMetadataFactory.forVariable(variable));
    }

    public QUserPermission(Path<? extends UserPermission> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUserPermission(PathMetadata metadata) {
        super(UserPermission.class, metadata);
    }

}
