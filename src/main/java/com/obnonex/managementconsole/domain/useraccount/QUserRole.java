/*
 * Querydsl query type for the UserRole entity, exposing typed paths for its id, name, org and team
 * flags and permission set so queries can be built without string column names. The static
 * userRole instance is the default root, and _super reaches the inherited base entity fields under
 * the same root. The three constructors build the type from a variable name, from an existing
 * path, or from raw path metadata.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QUserRole is a Querydsl query type for UserRole
 */
public class QUserRole extends EntityPathBase<UserRole> {

    private static final long serialVersionUID = 2082929219L;

    /**
     * Default root instance; "userRole" is the alias it carries in built queries.
     */
    public static final QUserRole userRole = new QUserRole("userRole");

    /**
     * Built with this as parent so base-entity paths resolve against this same root.
     */
    public final QBaseEntity _super = new com.obnonex.managementconsole.domain.QBaseEntity(this);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final BooleanPath isOrgRole = createBoolean("isOrgRole");

    public final BooleanPath isTeamRole = createBoolean("isTeamRole");

    public final StringPath name = createString("name");

    /**
     * Collection path whose elements are typed as QUserPermission, so conditions on individual
     * permissions can be written with typed paths.
     */
    public final SetPath<UserPermission, QUserPermission> permissions = this.<UserPermission, QUserPermission>createSet("permissions", UserPermission.class, QUserPermission.class, PathInits.DIRECT2);

    public QUserRole(String variable) {
        super(UserRole.class, PathMetadataFactory.forVariable(variable));
    }

    public QUserRole(Path<? extends UserRole> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUserRole(PathMetadata metadata) {
        super(UserRole.class, metadata);
    }

}
