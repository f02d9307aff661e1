/*
 * Reads rating records: a native query totals how often each rating value was given within a date
 * range for roles whose description contains rol, and a JPQL query lists one conversation's
 * ratings newest first.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.entity.Calificacion;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * ROW_NUMBER numbers the groups by ascending count, while rows come back by descending frecuencia,
 * so counts 5, 3 and 2 get ids 3, 2 and 1. HAVING COUNT(*) > 1 drops any rating given only once.
 */
public interface CalificacionDAO extends JpaRepository<Calificacion, Long>{
	
	// Frecuencia de calificaciones por rol y rango de fechas
	
	@Query(value = "select tc.calificacion as calificacion , COUNT(tc.*) AS frecuencia, ROW_NUMBER() OVER(ORDER BY COUNT(tc.calificacion)) AS id"
			+ " from t_calificacion tc, t_conversacion tc2, t_roles tr"
			+ " where tc.id_conversacion = tc2.id_conversacion and tc2.id_roles = tr.id_roles and tr.descripcion like %:rol% "
			+ "and tc.fecha >= :fecha1 and tc.fecha <= :fecha2 "
			+ "GROUP BY tc.calificacion  HAVING COUNT(*) > 1 "
			+ "ORDER BY frecuencia desc", nativeQuery = true)
	List<CalificacionConsumo> listadoCalificacionFrecuencia(@Param("fecha1")Date fecha1, @Param("fecha2")Date fecha2, @Param("rol")String rol);

	// Consulta para listar calificaciones por conversacion
	@Query("select c from Calificacion c where c.id_conversacion.id_conversacion= :id_conversacion order by c.id_calificacion DESC")
	List<Calificacion> listadoCalificacionConversacion(@Param("id_conversacion")Long id_conversacion);
}
