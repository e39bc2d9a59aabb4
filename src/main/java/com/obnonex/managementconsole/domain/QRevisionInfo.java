/*
 * Querydsl path type for RevisionInfo, used to build type-safe predicates and orderings on
 * revision id, timestamp and user account id.
 */
package com.obnonex.managementconsole.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QRevisionInfo is a Querydsl query type for RevisionInfo
 */
public class QRevisionInfo extends EntityPathBase<RevisionInfo> {

    private static final long serialVersionUID = -7354337L;

    /**
     * Shared default instance whose query variable is revisionInfo; build another through the
     * String constructor when the entity appears twice in one query, such as a self-join.
     */
    public static final QRevisionInfo revisionInfo = new QRevisionInfo("revisionInfo");

    /**
     * Reaches the paths inherited from BaseEntity through this same root.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Long> timestamp = createNumber("timestamp", Long.class);

    public final NumberPath<Integer> userAccountId = createNumber("userAccountId", Integer.class);

    public QRevisionInfo(String variable) {
        super(RevisionInfo.class, PathMetadataFactory.forVariable(variable));
    }

    public QRevisionInfo(Path<? extends RevisionInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QRevisionInfo(PathMetadata metadata) {
        super(RevisionInfo.class, metadata);
    }

}
