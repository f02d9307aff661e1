CREATE TABLE IF NOT EXISTS t_roles (
    id_roles BIGSERIAL PRIMARY KEY,
    descripcion VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_carpeta (
    id_carpeta BIGSERIAL PRIMARY KEY,
    nombre VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_documento (
    id_documento BIGSERIAL PRIMARY KEY,
    nombre VARCHAR(255),
    descripcion TEXT,
    generado BIGINT DEFAULT 0,
    id_carpeta BIGINT REFERENCES t_carpeta (id_carpeta)
);

CREATE TABLE IF NOT EXISTS t_documento_roles (
    id_documento BIGINT REFERENCES t_documento (id_documento),
    id_roles BIGINT REFERENCES t_roles (id_roles),
    PRIMARY KEY (id_documento, id_roles)
);

CREATE TABLE IF NOT EXISTS t_seccion_documento (
    id_seccion_documento BIGSERIAL PRIMARY KEY,
    embedding TEXT,
    generado BIGINT DEFAULT 0,
    texto TEXT,
    id_documento BIGINT REFERENCES t_documento (id_documento),
    score DOUBLE PRECISION DEFAULT 0 NOT NULL,
    latitud VARCHAR(50),
    longitud VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS t_conversacion (
    id_conversacion BIGSERIAL PRIMARY KEY,
    identificador VARCHAR(255),
    usuario VARCHAR(255),
    fecha TIMESTAMP,
    id_roles BIGINT REFERENCES t_roles (id_roles)
);

CREATE TABLE IF NOT EXISTS t_conversacion_detalle (
    id_conversacion_detalle BIGSERIAL PRIMARY KEY,
    actor VARCHAR(50),
    respuesta TEXT,
    score DOUBLE PRECISION DEFAULT 0 NOT NULL,
    tokens INTEGER DEFAULT 0 NOT NULL,
    adicional TEXT,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion),
    fecha TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_actividad (
    id_actividad BIGSERIAL PRIMARY KEY,
    texto_pregunta TEXT,
    texto_respuesta TEXT,
    fecha TIMESTAMP,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion),
    id_carpeta BIGINT REFERENCES t_carpeta (id_carpeta)
);

CREATE TABLE IF NOT EXISTS t_calificacion (
    id_calificacion BIGSERIAL PRIMARY KEY,
    calificacion VARCHAR(50),
    fecha TIMESTAMP,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion)
);

CREATE TABLE IF NOT EXISTS t_calificacion_respuesta (
    id_calificacion_respuesta BIGSERIAL PRIMARY KEY,
    calificacion VARCHAR(50),
    fecha TIMESTAMP,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion)
);

CREATE TABLE IF NOT EXISTS t_calificacion_pruebas (
    id_calificacion_pruebas BIGSERIAL PRIMARY KEY,
    buenas INTEGER,
    malas INTEGER,
    fecha TIMESTAMP
);
