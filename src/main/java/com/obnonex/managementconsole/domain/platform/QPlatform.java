package com.obnonex.managementconsole.domain.platform;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QPlatform is a Querydsl query type for Platform
 */
@SuppressWarnings("all")
public class QPlatform extends EntityPathBase<Platform> {

    private static final long serialVersionUID = -1850411572L;

    public static final QPlatform platform = new QPlatform("platform");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final StringPath architecture = createString("architecture");

    public final StringPath fqdn = createString("fqdn");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath ipAddress = createString("ipAddress");

    public final StringPath operatingSystemName = createString("operatingSystemName");

    public final StringPath operatingSystemVersion = createString("operatingSystemVersion");

    public QPlatform(String variable) {
        super(Platform.class, PathMetadataFactory.forVariable(variable));
    }

    public QPlatform(Path<? extends Platform> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPlatform(PathMetadata metadata) {
        super(Platform.class, metadata);
    }

}
