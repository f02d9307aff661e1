/*
 * Reads activity records for consumption reports on folders. One native query groups activity rows
 * per folder within a date range and role, and one JPQL query lists the questions asked in a
 * single folder, newest first.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Both queries skip folder 14, so listadoActividadCarpetas(14L) returns an empty list.
 * listadoTemasFrecuencia matches rol as a substring of the role description and keeps both fecha
 * bounds inclusive.
 */
public interface ActividadDAO extends JpaRepository<Actividad, Long>{
	
	// Consulta consumo de carpetas
	
	@Query(value = "SELECT tc.*, count(ta.id_carpeta) as total_pregunta, max(ta.fecha) as fecha_ultima_consulta"
			+ " FROM t_carpeta tc LEFT JOIN (t_actividad ta JOIN t_conversacion tc2 ON ta.id_conversacion = tc2.id_conversacion "
			+ "JOIN t_roles tr ON tr.id_roles = tc2.id_roles and tr.descripcion like %:rol%) ON ta.id_carpeta = tc.id_carpeta "
			+ "AND ta.fecha >= :fecha1 and ta.fecha <= :fecha2 where tc.id_carpeta <> 14 GROUP BY tc.id_carpeta ORDER BY tc.id_carpeta", nativeQuery = true)
	List<TemasConsumo> listadoTemasFrecuencia(@Param("fecha1")Date fecha1, @Param("fecha2") Date fecha2, @Param("rol")String rol);
	
	// Listado de preguntas por carpeta
	
	@Query("select a from Actividad a where a.carpetas.id_carpeta =:id "
			+ "and a.texto_pregunta <> '¿HOLA?' and a.texto_pregunta <> '¿Cómo estás?' and a.texto_pregunta <> '¿Es buena la decisión?' and a.carpetas.id_carpeta <> 14 order by a.id_actividad DESC")
	List<Actividad> listadoActividadCarpetas(@Param("id") Long id);
}
