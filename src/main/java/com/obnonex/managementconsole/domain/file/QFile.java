/*
 * Querydsl path type for the File entity, used to build type-checked predicates and projections.
 * The static file instance is the usual root, such as QFile.file.md5Checksum.eq(sum). Each field
 * is a typed path to one entity property. _super reaches the properties that BaseEntity declares.
 */
package com.obnonex.managementconsole.domain.file;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.ArrayPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QFile is a Querydsl query type for File
 */
@SuppressWarnings("all")
public class QFile extends EntityPathBase<File> {

    private static final long serialVersionUID = 1514571500L;

    /**
     * Shared root whose variable "file" serves as the alias in queries.
     */
    public static final QFile file = new QFile("file");

    /**
     * Paths to inherited properties, built on this path as their parent.
     */
    public final QBaseEntity _super = new QBaseEntity(this);

    public final ArrayPath<byte[], Byte> content = createArray("content", byte[].class);

    public final EnumPath<FileType> fileType = createEnum("fileType", FileType.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath md5Checksum = createString("md5Checksum");

    /**
     * Creates a root with its own alias, needed when one query uses File twice.
     */
    public QFile(String variable) {
        super(File.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Wraps an existing path, keeping its type and metadata.
     */
    public QFile(Path<? extends File> path) {
        super(path.getType(), path.getMetadata());
    }

    public QFile(PathMetadata metadata) {
        super(File.class, metadata);
    }

}
