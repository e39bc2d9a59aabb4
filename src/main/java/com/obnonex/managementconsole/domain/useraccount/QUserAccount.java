/*
 * Querydsl query type for UserAccount with one typed path per persisted field, used to write
 * compile-checked predicates such as on username, deleted or instanceId; the transient plaintext
 * password has no path. Scalar paths are created as field initializers, while the role path
 * depends on the PathInits passed to the constructor. All constructors end in the three-argument
 * one, so a path built from a variable, a parent path or bare metadata gets the same set of
 * fields.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;
import com.obnonex.managementconsole.domain.QBaseEntity;

/**
 * QUserAccount is a Querydsl query type for UserAccount
 */
@SuppressWarnings("all")
public class QUserAccount extends EntityPathBase<UserAccount> {

    private static final long serialVersionUID = -963384460L;

    /**
     * Default depth of association paths for a root instance: direct properties, two levels down.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QUserAccount userAccount = new QUserAccount("userAccount");

    public final QBaseEntity _super = new QBaseEntity(this);

    public final EnumPath<AuthenticationType> authenticationType = createEnum("authenticationType", AuthenticationType.class);

    public final DateTimePath<java.time.ZonedDateTime> creationDate = createDateTime("creationDate", java.time.ZonedDateTime.class);

    public final BooleanPath deleted = createBoolean("deleted");

    public final StringPath email = createString("email");

    public final BooleanPath enabled = createBoolean("enabled");

    public final BooleanPath eventAlertEmailSubscription = createBoolean("eventAlertEmailSubscription");

    public final StringPath firstName = createString("firstName");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> instanceId = createNumber("instanceId", Integer.class);

    public final StringPath lastName = createString("lastName");

    public final StringPath mfaCode = createString("mfaCode");

    public final StringPath password = createString("password");

    public final DateTimePath<java.time.ZonedDateTime> passwordCreationDate = createDateTime("passwordCreationDate", java.time.ZonedDateTime.class);

    public final StringPath resetPasswordToken = createString("resetPasswordToken");

    public final QUserRole role;

    /**
     * Collection path over team memberships. The element paths it creates use DIRECT2, so a
     * membership's team, role and account can be navigated in any() or join expressions.
     */
    public final SetPath<TeamRole, QTeamRole> teamRoles = this.<TeamRole, QTeamRole>createSet("teamRoles", TeamRole.class, QTeamRole.class, PathInits.DIRECT2);

    public final EnumPath<UserTheme> theme = createEnum("theme", UserTheme.class);

    public final StringPath userDn = createString("userDn");

    public final StringPath username = createString("username");

    public QUserAccount(String variable) {
        this(UserAccount.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QUserAccount(Path<? extends UserAccount> path) {
        // PathInits.getFor keeps INITS for a root path and picks a shallower setting for a path
        // nested under another.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QUserAccount(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QUserAccount(PathMetadata metadata, PathInits inits) {
        this(UserAccount.class, metadata, inits);
    }

    public QUserAccount(Class<? extends UserAccount> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Left null when not initialized, so navigating through role then fails with
        // NullPointerException.
        this.role = inits.isInitialized("role") ? new QUserRole(forProperty("role")) : null;
    }

}
