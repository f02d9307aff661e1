/*
 * Reports how often each rating value appears for a role and date range, mapped onto
 * CalificacionConsumo.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.entity.CalificacionPruebas;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The native SQL matches CalificacionDAO.listadoCalificacionFrecuencia word for word and reads
 * t_calificacion, so both return the same rows; ratings seen only once are left out, and ids
 * follow ascending count.
 */
public interface CalificacionPruebasDAO extends JpaRepository<CalificacionPruebas, Long>{
	
	// Consultas para metricas de consumo
	
	@Query(value = "select tc.calificacion as calificacion , COUNT(tc.*) AS frecuencia, ROW_NUMBER() OVER(ORDER BY COUNT(tc.calificacion)) AS id"
			+ " from t_calificacion tc, t_conversacion tc2, t_roles tr"
			+ " where tc.id_conversacion = tc2.id_conversacion and tc2.id_roles = tr.id_roles and tr.descripcion like %:rol% "
			+ "and tc.fecha >= :fecha1 and tc.fecha <= :fecha2 "
			+ "GROUP BY tc.calificacion  HAVING COUNT(*) > 1 "
			+ "ORDER BY frecuencia desc", nativeQuery = true)
	List<CalificacionConsumo> listadoCalificacionFrecuencia(@Param("fecha1")Date fecha1, @Param("fecha2")Date fecha2, @Param("rol")String rol);
}
