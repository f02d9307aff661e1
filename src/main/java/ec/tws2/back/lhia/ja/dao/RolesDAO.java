/*
 * Finds roles by description and counts questions per role within a date range.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.entity.Roles;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RolesDAO extends JpaRepository <Roles, Long> {
	/**
	 * Exact match on descripcion; returns an empty Optional when absent.
	 */
	Optional<Roles> findByDescripcion(String descripcion);
	
	/**
	 * Counts activity rows per role between the inclusive dates. Inner joins leave out roles with
	 * no activity in range, and rows come back ordered by id_roles.
	 */
	@Query(value = "select tr.id_roles, tr.descripcion  ,count(tr.descripcion) as total_preguntas from t_roles tr, t_conversacion tc, t_actividad ta "
			+ "where tr.id_roles = tc.id_roles and tc.id_conversacion = ta.id_conversacion "
			+ "and ta.fecha >= :fecha1 and ta.fecha <= :fecha2  group by tr.descripcion, tr.id_roles order by tr.id_roles", nativeQuery = true)
	List<RolesPreguntas> obtenerNumeroPreguntasRol(@Param("fecha1")Date fecha1, @Param("fecha2")Date fecha2);
}
