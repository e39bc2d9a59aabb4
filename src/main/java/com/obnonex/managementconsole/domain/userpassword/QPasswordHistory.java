/*
 * Querydsl path model for the PasswordHistory entity, used to build type-safe predicates and
 * queries over its id, password hash, creation date and owning user id.
 */
package com.obnonex.managementconsole.domain.userpassword;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

import java.time.ZonedDateTime;

/**
 * QPasswordHistory is a Querydsl query type for PasswordHistory
 */
@SuppressWarnings("all")
public class QPasswordHistory extends EntityPathBase<PasswordHistory> {

    private static final long serialVersionUID = 1932279719L;

    /**
     * Default root instance with the variable name passwordHistory, for queries that need only one
     * alias.
     */
    public static final QPasswordHistory passwordHistory = new QPasswordHistory("passwordHistory");

    /**
     * Exposes the paths inherited from the QBaseEntity model, bound to this same root.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath password = createString("password");

    public final DateTimePath<ZonedDateTime> passwordCreationDate = createDateTime("passwordCreationDate", ZonedDateTime.class);

    public final NumberPath<Integer> userAccountId = createNumber("userAccountId", Integer.class);

    /**
     * Creates a root path under its own alias, which is needed when one query refers to the entity
     * more than once.
     */
    public QPasswordHistory(String variable) {
        super(PasswordHistory.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Builds the model from another path of the same entity type, keeping that path's type and
     * metadata.
     */
    public QPasswordHistory(Path<? extends PasswordHistory> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPasswordHistory(PathMetadata metadata) {
        super(PasswordHistory.class, metadata);
    }

}
