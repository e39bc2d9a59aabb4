-- Tables and sequences of the entities that V1 does not create, and their Envers audit tables.
-- Names follow the mappings; unnamed columns follow Spring's camelCase-to-snake_case naming.

-- Users, roles and teams

CREATE TABLE user_permission (
    permission_code varchar(64) PRIMARY KEY
);

CREATE TABLE user_role (
    role_id      integer PRIMARY KEY,
    name         varchar(128) NOT NULL UNIQUE,
    is_org_role  boolean NOT NULL,
    is_team_role boolean NOT NULL
);

CREATE TABLE user_role_permission (
    role_id         integer NOT NULL REFERENCES user_role,
    permission_code varchar(64) NOT NULL REFERENCES user_permission,
    PRIMARY KEY (role_id, permission_code)
);

CREATE SEQUENCE user_account_user_account_id_seq;
CREATE TABLE user_account (
    user_account_id                integer PRIMARY KEY,
    username                       varchar(255) NOT NULL,
    password                       varchar(255),
    password_creation_date         timestamp with time zone,
    instance_id                    integer,
    enabled                        boolean NOT NULL,
    deleted                        boolean NOT NULL,
    authentication_type            varchar(32),
    email                          varchar(255),
    first_name                     varchar(255),
    last_name                      varchar(255),
    role_id                        integer REFERENCES user_role,
    user_dn                        varchar(1024),
    reset_password_token           varchar(2048),
    mfa_code                       varchar(32),
    event_alert_email_subscription boolean NOT NULL,
    creation_date                  timestamp with time zone NOT NULL,
    theme                          varchar(32)
);

CREATE SEQUENCE team_team_id_seq;
CREATE TABLE team (
    team_id       integer PRIMARY KEY,
    name          varchar(128) NOT NULL,
    description   text,
    creation_date timestamp with time zone,
    last_updated  timestamp with time zone
);

CREATE TABLE team_role (
    user_account_id integer NOT NULL REFERENCES user_account,
    team_id         integer NOT NULL REFERENCES team,
    role_id         integer REFERENCES user_role,
    PRIMARY KEY (user_account_id, team_id)
);

CREATE SEQUENCE password_history_password_history_id_seq;
CREATE TABLE password_history (
    password_history_id    integer PRIMARY KEY,
    password               varchar(255) NOT NULL,
    password_creation_date timestamp with time zone,
    user_account_id        integer NOT NULL REFERENCES user_account
);

CREATE TABLE system_setting (
    code  varchar(64) PRIMARY KEY,
    type  varchar(32) NOT NULL,
    value text
);

-- Policies, mods and rules

CREATE SEQUENCE policy_policy_id_seq;
CREATE TABLE policy (
    policy_id     integer PRIMARY KEY,
    name          varchar(128) NOT NULL,
    description   text,
    last_updated  timestamp with time zone,
    team_id       integer REFERENCES team,
    rules_file_id integer REFERENCES rules_file
);

CREATE SEQUENCE armr_mod_mod_id_seq;
CREATE TABLE armr_mod (
    mod_id        integer PRIMARY KEY,
    name          varchar(255),
    description   text,
    content       text,
    version       varchar(64),
    creation_date timestamp with time zone,
    last_updated  timestamp with time zone,
    deleted       boolean,
    enabled       boolean,
    policy_id     integer REFERENCES policy
);

CREATE SEQUENCE armr_rule_rule_id_seq;
CREATE TABLE armr_rule (
    rule_id       integer PRIMARY KEY,
    name          varchar(255),
    model         varchar(64),
    rule_type     varchar(64),
    action        varchar(32),
    severity      varchar(32),
    creation_date timestamp with time zone,
    last_updated  timestamp with time zone,
    mod_id        integer REFERENCES armr_mod,
    deleted       boolean,
    enabled       boolean
);

-- Applications, agents and access keys

CREATE SEQUENCE application_application_id_seq;
CREATE TABLE application (
    application_id          integer PRIMARY KEY,
    name                    varchar(128) NOT NULL,
    description             text,
    operating_system_code   varchar(32),
    database_code           varchar(32),
    application_key         varchar(64),
    app_key_enabled         boolean NOT NULL,
    deleted                 boolean,
    policy_id               integer REFERENCES policy,
    purge_interval_in_hours integer,
    discovery_enabled       varchar(32),
    team_id                 integer REFERENCES team
);

CREATE SEQUENCE platform_platform_id_seq;
CREATE TABLE platform (
    platform_id              integer PRIMARY KEY,
    fqdn                     varchar(255),
    ip_address               varchar(128),
    operating_system_name    varchar(255),
    operating_system_version varchar(128),
    architecture             varchar(128)
);

CREATE SEQUENCE container_container_id_seq;
CREATE TABLE container (
    container_id     integer PRIMARY KEY,
    platform_id      integer REFERENCES platform,
    obnonex_home     text,
    agent_path       text,
    runtime_home     text,
    runtime_version  varchar(128),
    runtime_language varchar(32)
);

CREATE SEQUENCE instance_id_seq;
CREATE TABLE instance (
    instance_id           integer PRIMARY KEY,
    container_id          integer REFERENCES container,
    status_code           varchar(32),
    last_status_call_date timestamp with time zone,
    application_path      text,
    application_args      text,
    application_id        integer REFERENCES application,
    name                  varchar(255),
    alias_name            varchar(255),
    plugin_version        varchar(128),
    product_type          varchar(128),
    armr_min_version      varchar(64),
    armr_max_version      varchar(64),
    armr_models           text,
    event_write_status    varchar(32),
    last_event_write_date timestamp with time zone,
    event_buffer_size     integer,
    deleted               boolean NOT NULL,
    discovery_enabled     varchar(32),
    discovery_status      varchar(32),
    latest_discovery_ts   bigint
);

CREATE SEQUENCE access_key_access_key_id_seq;
CREATE TABLE access_key (
    access_key_id   integer PRIMARY KEY,
    access_key      varchar(64),
    secret_key      varchar(128),
    enabled         boolean,
    deleted         boolean,
    creation_date   timestamp with time zone,
    last_used_date  timestamp with time zone,
    expiration_date timestamp with time zone,
    team_id         integer REFERENCES team
);

-- Notifications, activity and event alerts

CREATE SEQUENCE notification_id_seq;
CREATE TABLE notification (
    notification_id   integer PRIMARY KEY,
    notification_type varchar(64),
    creation_date     timestamp with time zone,
    severity          varchar(32),
    reference         integer,
    data              text,
    user_account_id   integer REFERENCES user_account
);

CREATE SEQUENCE envelope_envelope_id_seq;
CREATE TABLE envelope (
    envelope_id     integer PRIMARY KEY,
    notification_id integer REFERENCES notification,
    subscriber_id   integer REFERENCES user_account,
    viewed          boolean,
    last_updated    timestamp with time zone
);
CREATE INDEX envelope_subscriber ON envelope (subscriber_id);

CREATE SEQUENCE activity_activity_id_seq;
CREATE TABLE activity (
    activity_id     integer PRIMARY KEY,
    notification_id integer REFERENCES notification,
    application_id  integer REFERENCES application
);

CREATE SEQUENCE notif_severity_id_seq;
CREATE TABLE notification_severity (
    severity_id       integer PRIMARY KEY,
    notification_type varchar(64) NOT NULL UNIQUE,
    severity          varchar(32) NOT NULL
);

CREATE SEQUENCE event_alert_event_alert_id_seq;
CREATE TABLE event_alert (
    event_alert_id    integer PRIMARY KEY,
    instance_id       integer REFERENCES instance,
    event_alert_start timestamp with time zone,
    event_alert_end   timestamp with time zone,
    action            varchar(32),
    severity          varchar(32),
    mod               varchar(255),
    rule              varchar(255),
    occurrences       integer NOT NULL
);

CREATE TABLE event_alert_settings (
    severity            varchar(32) PRIMARY KEY,
    enabled             boolean NOT NULL,
    threshold           integer,
    interval_in_minutes integer,
    last_run            timestamp with time zone
);

CREATE TABLE event_alert_settings_method (
    severity varchar(32) NOT NULL REFERENCES event_alert_settings,
    method   varchar(32) NOT NULL,
    PRIMARY KEY (severity, method)
);

-- Envers audit tables: the audited columns of each audited entity, the revision and its type

CREATE TABLE policy_aud (
    policy_id     integer NOT NULL,
    rev           integer NOT NULL REFERENCES revinfo,
    revtype       smallint,
    name          varchar(128),
    description   text,
    last_updated  timestamp with time zone,
    rules_file_id integer,
    PRIMARY KEY (policy_id, rev)
);

CREATE TABLE armr_mod_aud (
    mod_id        integer NOT NULL,
    rev           integer NOT NULL REFERENCES revinfo,
    revtype       smallint,
    name          varchar(255),
    description   text,
    content       text,
    version       varchar(64),
    creation_date timestamp with time zone,
    last_updated  timestamp with time zone,
    deleted       boolean,
    enabled       boolean,
    policy_id     integer,
    PRIMARY KEY (mod_id, rev)
);

CREATE TABLE armr_rule_aud (
    rule_id       integer NOT NULL,
    rev           integer NOT NULL REFERENCES revinfo,
    revtype       smallint,
    name          varchar(255),
    model         varchar(64),
    rule_type     varchar(64),
    action        varchar(32),
    severity      varchar(32),
    creation_date timestamp with time zone,
    last_updated  timestamp with time zone,
    mod_id        integer,
    deleted       boolean,
    enabled       boolean,
    PRIMARY KEY (rule_id, rev)
);

CREATE TABLE application_aud (
    application_id          integer NOT NULL,
    rev                     integer NOT NULL REFERENCES revinfo,
    revtype                 smallint,
    name                    varchar(128),
    description             text,
    operating_system_code   varchar(32),
    database_code           varchar(32),
    application_key         varchar(64),
    app_key_enabled         boolean,
    deleted                 boolean,
    policy_id               integer,
    purge_interval_in_hours integer,
    discovery_enabled       varchar(32),
    PRIMARY KEY (application_id, rev)
);

CREATE TABLE platform_aud (
    platform_id              integer NOT NULL,
    rev                      integer NOT NULL REFERENCES revinfo,
    revtype                  smallint,
    fqdn                     varchar(255),
    ip_address               varchar(128),
    operating_system_name    varchar(255),
    operating_system_version varchar(128),
    architecture             varchar(128),
    PRIMARY KEY (platform_id, rev)
);

CREATE TABLE container_aud (
    container_id     integer NOT NULL,
    rev              integer NOT NULL REFERENCES revinfo,
    revtype          smallint,
    platform_id      integer,
    obnonex_home     text,
    agent_path       text,
    runtime_home     text,
    runtime_version  varchar(128),
    runtime_language varchar(32),
    PRIMARY KEY (container_id, rev)
);

CREATE TABLE instance_aud (
    instance_id         integer NOT NULL,
    rev                 integer NOT NULL REFERENCES revinfo,
    revtype             smallint,
    container_id        integer,
    status_code         varchar(32),
    application_path    text,
    application_args    text,
    application_id      integer,
    name                varchar(255),
    alias_name          varchar(255),
    plugin_version      varchar(128),
    product_type        varchar(128),
    armr_min_version    varchar(64),
    armr_max_version    varchar(64),
    armr_models         text,
    event_write_status  varchar(32),
    deleted             boolean,
    discovery_enabled   varchar(32),
    discovery_status    varchar(32),
    latest_discovery_ts bigint,
    PRIMARY KEY (instance_id, rev)
);

CREATE TABLE access_key_aud (
    access_key_id   integer NOT NULL,
    rev             integer NOT NULL REFERENCES revinfo,
    revtype         smallint,
    access_key      varchar(64),
    secret_key      varchar(128),
    enabled         boolean,
    deleted         boolean,
    creation_date   timestamp with time zone,
    expiration_date timestamp with time zone,
    PRIMARY KEY (access_key_id, rev)
);
