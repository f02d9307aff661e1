-- Datos de ejemplo para correr el servicio con los stand-ins: roles, carpetas, documentos y secciones sin embedding.
INSERT INTO t_roles (id_roles, descripcion) VALUES (1, 'colaborador'), (2, 'socio') ON CONFLICT DO NOTHING;
INSERT INTO t_carpeta (id_carpeta, nombre) VALUES (3, 'Creditos'), (4, 'Corresponsales'), (5, 'Tiendas'), (9, 'ADICIONAL')
    ON CONFLICT DO NOTHING;
INSERT INTO t_documento (id_documento, nombre, id_carpeta) VALUES
    (10, 'Manual de creditos', 3), (19, 'Manual de corresponsales', 4), (25, 'Manual de tiendas', 5),
    (40, 'Guia de creditos para socios', 3), (33, 'Guia de corresponsales para socios', 4) ON CONFLICT DO NOTHING;
INSERT INTO t_documento_roles (id_documento, id_roles) VALUES (10, 1), (19, 1), (25, 1), (40, 2), (33, 2) ON CONFLICT DO NOTHING;
INSERT INTO t_seccion_documento (id_documento, texto, generado) VALUES
    (10, 'El credito de consumo se paga en cuotas mensuales de hasta 60 meses.', 0),
    (10, 'Para solicitar un credito se presenta la cedula en cualquier agencia.', 0),
    (19, 'El corresponsal solidario atiende depositos y retiros de lunes a sabado.', 0),
    (25, 'La tienda vende seguros de vida y de vehiculos a los socios.', 0),
    (40, 'El socio puede pedir un credito de consumo desde la aplicacion movil.', 0),
    (33, 'Los corresponsales atienden a los socios de lunes a sabado.', 0);
