/*
 * Reports how often each value was given when users rate responses, limited to a date range and to
 * roles whose description contains rol.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.entity.CalificacionRespuestaUsuario;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Same shape as the t_calificacion report but reads t_calificacion_respuesta. A value given once
 * is dropped by HAVING, and the synthetic id rises with count, so the first row has the highest
 * id.
 */
public interface CalificacionRespuestaUsuarioDAO extends JpaRepository<CalificacionRespuestaUsuario, Long>{

	// Consulta para top de calificaciones
	
		@Query(value = "select tc.calificacion as calificacion , COUNT(tc.*) AS frecuencia, ROW_NUMBER() OVER(ORDER BY COUNT(tc.calificacion)) AS id"
				+ " from t_calificacion_respuesta tc, t_conversacion tc2, t_roles tr"
				+ " where tc.id_conversacion = tc2.id_conversacion and tc2.id_roles = tr.id_roles and tr.descripcion like %:rol% "
				+ "and tc.fecha >= :fecha1 and tc.fecha <= :fecha2 "
				+ "GROUP BY tc.calificacion  HAVING COUNT(*) > 1 "
				+ "ORDER BY frecuencia desc", nativeQuery = true)
		List<CalificacionConsumo> listadoCalificacionRespuestaFrecuencia(@Param("fecha1")Date fecha1, @Param("fecha2")Date fecha2, @Param("rol")String rol);
		
}
