-- Tables of the deployed diagram definitions (PostgreSQL). Safe to load again.

CREATE TABLE IF NOT EXISTS xmap_diagram (
    diagram_id      SERIAL PRIMARY KEY,
    name            VARCHAR(255)  NOT NULL,
    solution        VARCHAR(255),
    description     VARCHAR(4000),
    definition      TEXT          NOT NULL,
    enabled         BOOLEAN       NOT NULL DEFAULT TRUE,
    checksum        VARCHAR(64),
    file_name       VARCHAR(1024),
    file_host_name  VARCHAR(255),
    file_time_stamp TIMESTAMP
);

-- One diagram per name and solution; no solution counts as the empty one.
CREATE UNIQUE INDEX IF NOT EXISTS xmap_diagram_name_solution ON xmap_diagram (name, COALESCE(solution, ''));

CREATE TABLE IF NOT EXISTS xmap_diagram_operation (
    diagram_id      INTEGER       NOT NULL REFERENCES xmap_diagram (diagram_id),
    name            VARCHAR(255)  NOT NULL,
    description     VARCHAR(4000),
    enabled         BOOLEAN       NOT NULL DEFAULT TRUE,
    PRIMARY KEY (diagram_id, name)
);
