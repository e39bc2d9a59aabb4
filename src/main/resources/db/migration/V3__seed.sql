-- Rows the program needs from its first start: permissions and roles, the first administrator,
-- notification severities, one alert setting per event severity and the default system settings.

INSERT INTO user_permission (permission_code) VALUES
    ('ACTUATORS_VIEW'), ('AGENTS_VIEW'), ('AGENTS_EDIT'), ('AGENTS_DELETE'),
    ('AGENTS_CREDENTIALS_VIEW'), ('AGENTS_CREDENTIALS_CREATE'), ('AGENTS_CREDENTIALS_EDIT'), ('AGENTS_CREDENTIALS_DELETE'),
    ('APPLICATIONS_VIEW'), ('APPLICATIONS_CREATE'), ('APPLICATIONS_EDIT'), ('APPLICATIONS_DELETE'),
    ('EVENTS_VIEW'), ('POLICIES_VIEW'), ('POLICIES_CREATE'), ('POLICIES_EDIT'), ('POLICIES_DELETE'),
    ('SETTINGS_WEBHOOKS_VIEW'), ('TEAMS_VIEW'), ('USERS_VIEW');

-- Organisation roles apply to everything; team roles apply inside the team they are given for.
INSERT INTO user_role (role_id, name, is_org_role, is_team_role) VALUES
    (1, 'Administrator', true, false),
    (2, 'User', true, false),
    (3, 'Team Administrator', false, true),
    (4, 'Team Member', false, true);

INSERT INTO user_role_permission (role_id, permission_code)
    SELECT 1, permission_code FROM user_permission;
INSERT INTO user_role_permission (role_id, permission_code)
    SELECT 3, permission_code FROM user_permission
    WHERE permission_code LIKE 'AGENTS%' OR permission_code LIKE 'APPLICATIONS%'
       OR permission_code LIKE 'POLICIES%' OR permission_code = 'EVENTS_VIEW';
INSERT INTO user_role_permission (role_id, permission_code) VALUES
    (4, 'AGENTS_VIEW'), (4, 'AGENTS_CREDENTIALS_VIEW'), (4, 'APPLICATIONS_VIEW'), (4, 'EVENTS_VIEW'), (4, 'POLICIES_VIEW');

-- The first administrator; its password (given in the README) is to be changed after the first
-- sign-in.
INSERT INTO user_account (user_account_id, username, password, password_creation_date, enabled, deleted,
                          authentication_type, email, first_name, last_name, role_id,
                          event_alert_email_subscription, creation_date, theme)
VALUES (nextval('user_account_user_account_id_seq'), 'admin',
        '{bcrypt}$2a$10$C1ftrB5Q73QPcNtkBzQrA.5uvU/2LIAihxA.qlKtz3s9bQI4xd0PO', now(), true, false,
        'DATABASE', 'admin@localhost', 'Administrator', NULL, 1, true, now(), 'SYSTEM');

-- Severity of each kind of notification; kinds without a row get MEDIUM.
INSERT INTO notification_severity (severity_id, notification_type, severity)
    SELECT nextval('notif_severity_id_seq'), t.type, t.severity FROM (VALUES
        ('APPLICATION_DELETED', 'HIGH'), ('ARMR_MOD_DELETED', 'HIGH'), ('ARMR_RULE_DELETED', 'HIGH'),
        ('INSTANCE_DELETED', 'HIGH'), ('INSTANCES_DELETED', 'HIGH'), ('POLICY_DELETED', 'HIGH'),
        ('POLICY_DETACHED', 'HIGH'), ('USER_DELETED', 'HIGH'), ('TEAM_DELETED', 'HIGH'),
        ('ACCESS_KEY_DELETED', 'HIGH'), ('ACCESS_KEY_DISABLED', 'HIGH'),
        ('APPLICATION_CREATED', 'LOW'), ('APPLICATION_UPDATED', 'LOW'), ('ARMR_MOD_CREATED', 'LOW'),
        ('ARMR_MODS_CREATED', 'LOW'), ('ARMR_MOD_UPDATED', 'LOW'), ('ARMR_RULE_CREATED', 'LOW'),
        ('ARMR_RULE_UPDATED', 'LOW'), ('INSTANCE_ALIAS_UPDATED', 'LOW'), ('POLICY_CREATED', 'LOW'),
        ('POLICY_UPDATED', 'LOW'), ('TEAM_CREATED', 'LOW'), ('TEAM_UPDATED', 'LOW'),
        ('TEAM_USERS_ADDED', 'LOW'), ('TEAM_USERS_REMOVED', 'LOW'), ('TEAM_USERS_UPDATED', 'LOW'),
        ('USER_TEAMS_UPDATED', 'LOW')
    ) AS t (type, severity);

-- Event alerting starts switched off for every severity.
INSERT INTO event_alert_settings (severity, enabled, threshold, interval_in_minutes) VALUES
    ('UNKNOWN', false, 1, 60), ('LOW', false, 1, 60), ('MEDIUM', false, 1, 60),
    ('HIGH', false, 1, 60), ('VERY_HIGH', false, 1, 60);

-- Events are purged after 30 days; composite settings are stored as JSON.
INSERT INTO system_setting (code, type, value) VALUES
    ('PURGE_INTERVAL_DAYS', 'INTEGER', '30'),
    ('SECURITY_SETTINGS', 'JSON', '{"loginProtection":{"enabled":true,"maxAttempts":5,"lockoutDuration":15},'
        || '"passwordValidation":{"passwordValidationType":"STATIC_OPTIONS","minPasswordLength":8,'
        || '"passwordUppercaseRequired":true,"passwordLowercaseRequired":true,"passwordNumericRequired":true,'
        || '"passwordSpecialRequired":true},"mfaEnabled":false,"idleTokenTimeoutPeriod":15,'
        || '"absoluteTokenTimeoutPeriod":480,"uniquePasswordHistoryCount":3}'),
    ('AGENT_SETTINGS', 'JSON', '{"eventsBatchSize":100,"discoveryEnabled":"ENABLED"}');
