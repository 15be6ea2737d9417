CREATE TABLE IF NOT EXISTS rbac_users (id VARCHAR(200) PRIMARY KEY, name VARCHAR(200), user_uid VARCHAR(200));
CREATE TABLE IF NOT EXISTS rbac_roles (id VARCHAR(200) PRIMARY KEY, name VARCHAR(200), attr VARCHAR(200));
CREATE TABLE IF NOT EXISTS rbac_ops (name VARCHAR(200) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS rbac_objects (id VARCHAR(200) PRIMARY KEY, classname VARCHAR(200), enc VARCHAR(4000));
CREATE TABLE IF NOT EXISTS rbac_ua (role_id VARCHAR(200), user_id VARCHAR(200), PRIMARY KEY (role_id, user_id),
    FOREIGN KEY (role_id) REFERENCES rbac_roles (id), FOREIGN KEY (user_id) REFERENCES rbac_users (id));
CREATE TABLE IF NOT EXISTS rbac_rh (asc_id VARCHAR(200), desc_id VARCHAR(200), PRIMARY KEY (asc_id, desc_id),
    FOREIGN KEY (asc_id) REFERENCES rbac_roles (id), FOREIGN KEY (desc_id) REFERENCES rbac_roles (id));
CREATE TABLE IF NOT EXISTS rbac_pa (role_id VARCHAR(200), obj_id VARCHAR(200), op VARCHAR(200), sign INT,
    PRIMARY KEY (role_id, obj_id, op), FOREIGN KEY (role_id) REFERENCES rbac_roles (id),
    FOREIGN KEY (obj_id) REFERENCES rbac_objects (id) ON UPDATE CASCADE, FOREIGN KEY (op) REFERENCES rbac_ops (name));
CREATE TABLE IF NOT EXISTS rbac_sessions (id VARCHAR(200) PRIMARY KEY, user_id VARCHAR(200),
    FOREIGN KEY (user_id) REFERENCES rbac_users (id));
CREATE TABLE IF NOT EXISTS rbac_sr (session_id VARCHAR(200), role_id VARCHAR(200), PRIMARY KEY (session_id, role_id),
    FOREIGN KEY (session_id) REFERENCES rbac_sessions (id), FOREIGN KEY (role_id) REFERENCES rbac_roles (id));
CREATE TABLE IF NOT EXISTS rbac_ssd (id VARCHAR(200) PRIMARY KEY, name VARCHAR(200));
CREATE TABLE IF NOT EXISTS rbac_ssd_roles (set_id VARCHAR(200), role_id VARCHAR(200), PRIMARY KEY (set_id, role_id),
    FOREIGN KEY (set_id) REFERENCES rbac_ssd (id), FOREIGN KEY (role_id) REFERENCES rbac_roles (id));
CREATE TABLE IF NOT EXISTS rbac_dsd (id VARCHAR(200) PRIMARY KEY, name VARCHAR(200));
CREATE TABLE IF NOT EXISTS rbac_dsd_roles (set_id VARCHAR(200), role_id VARCHAR(200), PRIMARY KEY (set_id, role_id),
    FOREIGN KEY (set_id) REFERENCES rbac_dsd (id), FOREIGN KEY (role_id) REFERENCES rbac_roles (id));
CREATE TABLE IF NOT EXISTS rbac_log (idx INT PRIMARY KEY, command VARCHAR(200), result INT, model INT, log_time BIGINT,
    detail VARCHAR(4000));
CREATE TABLE IF NOT EXISTS rbac_access (id VARCHAR(200), user_id VARCHAR(200), obj_id VARCHAR(200), op VARCHAR(200),
    sign INT, access_time BIGINT);
