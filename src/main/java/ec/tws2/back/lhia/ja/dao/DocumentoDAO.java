/*
 * Reads Documento rows: those whose generado flag is 0, and one document by exact name.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.entity.Documento;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentoDAO extends JpaRepository<Documento, Long>{
	@Query(value ="SELECT * FROM t_documento p WHERE p.generado = 0", nativeQuery = true)
	List<Documento> listadoProductosNG();
	
	/**
	 * Only documents linked to role 1 qualify, and only four columns are read. No match gives
	 * null, and more than one match makes Spring Data throw.
	 */
	@Query(value ="select d.id_documento, d.nombre, d.descripcion, d.id_carpeta from t_documento d, t_documento_roles tdr where d.nombre = :nombre and d.id_documento = tdr.id_documento and tdr.id_roles = 1", nativeQuery = true)
	Documento buscarPorNombre(@Param("nombre") String nombre);
}
