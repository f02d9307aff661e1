/*
 * Reads conversation detail rows: the recent history of a conversation found by identificador, the
 * latest user entry, and the sum of tokens over a date range and role.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.entity.ConversacionDetalle;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * obtenerConversacion returns at most eight rows, newest first, so callers that want time order
 * must reverse them. obtenerTokens skips conversation 178, matches rol as a substring and returns
 * the sum as a String, which is null when no row matches.
 */
@Repository
public interface ConversacionDetalleDAO extends JpaRepository<ConversacionDetalle, Long> {

	// Usado para listar la conversacion por el campo identificador
	@Query("select cd from ConversacionDetalle cd where cd.id_conversacion.identificador = :identificador order by cd.id_conversacion_detalle DESC limit 8")
	List<ConversacionDetalle> obtenerConversacion(@Param("identificador") String identificador);
	
	// Consulta el ultimo tema del usuario
	@Query( "SELECT tcd.respuesta FROM ConversacionDetalle tcd where tcd.id_conversacion.identificador =:identificador and tcd.actor = 'user' ORDER BY tcd.id_conversacion_detalle desc LIMIT 1")
	String obtenerUltimoTemaUsuario(@Param("identificador") String identificador);

	// Consulta de numero de tokens
	@Query("select sum(cd.tokens) from ConversacionDetalle cd, Conversacion c, Roles r where cd.fecha >= :fecha1 and cd.fecha <= :fecha2 "
			+ "and cd.id_conversacion.id_conversacion not in (178) and cd.id_conversacion.id_conversacion = c.id_conversacion "
			+ "and r.id_roles = c.roles.id_roles and r.descripcion like %:rol%")
	String obtenerTokens(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2, @Param("rol") String rol);

}
