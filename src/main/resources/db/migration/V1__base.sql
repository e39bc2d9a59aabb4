-- Locks of the scheduled tasks (ShedLock)
CREATE TABLE shedlock (
    name VARCHAR(64) NOT NULL PRIMARY KEY,
    lock_until TIMESTAMP NOT NULL,
    locked_at TIMESTAMP NOT NULL,
    locked_by VARCHAR(255) NOT NULL
);

-- Envers revisions
CREATE SEQUENCE revinfo_rev_id_seq;
CREATE TABLE revinfo (
    rev_id INTEGER NOT NULL PRIMARY KEY,
    rev_timestamp BIGINT NOT NULL,
    user_account_id INTEGER NOT NULL
);

CREATE SEQUENCE file_file_id_seq;
CREATE TABLE rules_file (
    file_id INTEGER NOT NULL PRIMARY KEY,
    file_type_code VARCHAR(64),
    content BYTEA,
    md5_checksum VARCHAR(32)
);
CREATE TABLE rules_file_aud (
    file_id INTEGER NOT NULL,
    rev INTEGER NOT NULL REFERENCES revinfo (rev_id),
    revtype SMALLINT,
    file_type_code VARCHAR(64),
    content BYTEA,
    md5_checksum VARCHAR(32),
    PRIMARY KEY (file_id, rev)
);

CREATE SEQUENCE login_tracking_login_tracking_id_seq;
CREATE TABLE login_tracking (
    login_tracking_id INTEGER NOT NULL PRIMARY KEY,
    ip_address VARCHAR(64),
    username VARCHAR(255),
    success BOOLEAN NOT NULL,
    ignored BOOLEAN NOT NULL,
    login_attempt_date TIMESTAMP WITH TIME ZONE
);
CREATE INDEX login_tracking_username_idx ON login_tracking (lower(username), login_attempt_date);

CREATE SEQUENCE notif_period_id_seq;
CREATE TABLE notification_period (
    period_id INTEGER NOT NULL PRIMARY KEY,
    period_order INTEGER,
    period_time INTEGER
);
