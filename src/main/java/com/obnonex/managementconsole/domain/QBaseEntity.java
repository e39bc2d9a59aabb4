/*
 * Querydsl path for the abstract BaseEntity. Entity query types such as QApplication and
 * QContainer expose it as their _super field. The raw Class casts let the generic entity type be
 * passed where Querydsl expects a plain class.
 */
package com.obnonex.managementconsole.domain;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BeanPath;

/**
 * QBaseEntity is a Querydsl query type for BaseEntity
 */
@SuppressWarnings("rawtypes")
public class QBaseEntity extends BeanPath<BaseEntity<? extends java.io.Serializable>> {

    private static final long serialVersionUID = 1509609524L;

    /**
     * Shared root path whose variable name is "baseEntity".
     */
    public static final QBaseEntity baseEntity = new QBaseEntity("baseEntity");

    @SuppressWarnings("unchecked")
    public QBaseEntity(String variable) {
        super((Class) BaseEntity.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("unchecked")
    public QBaseEntity(Path<? extends BaseEntity> path) {
        super((Class) path.getType(), path.getMetadata());
    }

    @SuppressWarnings("unchecked")
    public QBaseEntity(PathMetadata metadata) {
        super((Class) BaseEntity.class, metadata);
    }

}
