/*
 * Looks up conversations by their identificador string and counts, per role, the conversations
 * that had activity in a date range.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.data.UsuariosConsumo;
import ec.tws2.back.lhia.ja.entity.Conversacion;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * listadoUsuarios counts each conversation once however many activities it has: two conversations
 * with 5 and 3 activities give usuarios 2.
 */
@Repository
public interface ConversacionDAO extends JpaRepository<Conversacion, Long> {

	// Lista usuarios por roles
	@Query(value = "select tr.id_roles AS id, tr.descripcion as rol, count( distinct tc.*) as usuarios "
			+ "from t_conversacion tc, t_roles tr, t_actividad ta  "
			+ "where tc.id_roles=tr.id_roles and ta.id_conversacion = tc.id_conversacion "
			+ "and ta.fecha >= :fecha1 and ta.fecha <= :fecha2 "
			+ "group by  tr.id_roles ORDER BY usuarios desc", nativeQuery = true)
	List<UsuariosConsumo> listadoUsuarios(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2);

	/**
	 * Derived existence check on identificador that does not load the entity.
	 */
	boolean existsByIdentificador(String identificador);

	/**
	 * Returns an empty Optional when no conversation carries that identificador.
	 */
	Optional<Conversacion> findByIdentificador(String identificador);

}
