/*
 * Querydsl query type for the SystemSetting entity, used to build type-safe queries on its id,
 * type and value properties. id and type are enum paths over SystemSettingCode and
 * SystemSettingType, and value is a string path. _super reaches the inherited fields through
 * QBaseEntity.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

public class QSystemSetting extends EntityPathBase<SystemSetting> {

    private static final long serialVersionUID = 1394057086L;

    /**
     * Shared default instance whose alias, systemSetting, names the entity in queries.
     */
    public static final QSystemSetting systemSetting = new QSystemSetting("systemSetting");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final EnumPath<SystemSettingCode> id = createEnum("id", SystemSettingCode.class);

    public final EnumPath<SystemSettingType> type = createEnum("type", SystemSettingType.class);

    public final StringPath value = createString("value");

    public QSystemSetting(String variable) {
        super(SystemSetting.class, PathMetadataFactory.forVariable(variable));
    }

    public QSystemSetting(Path<? extends SystemSetting> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSystemSetting(PathMetadata metadata) {
        super(SystemSetting.class, metadata);
    }

}
