/*
 * Supplies document sections for each role. All role queries join section, document, document-role
 * link and role, keep only sections with generado 1 and an exact role description, and differ only
 * in which document ids they include or exclude. Results are cached per rol under a separate cache
 * name for each method.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.entity.SeccionDocumento;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * With Spring caching enabled, a second call with the same rol is served from that method's cache,
 * so sections changed later are not seen until that entry is cleared.
 */
@Repository
public interface SeccionDocumentoDAO extends JpaRepository<SeccionDocumento, Long>{
	/**
	 * Sections whose generado flag is 0, for every role and document, with no caching.
	 */
	@Query(value ="SELECT * FROM t_seccion_documento p WHERE p.generado = 0", nativeQuery = true)
	List<SeccionDocumento> listadoProductosNG();
	
	/**
	 * Unlike the reporting DAOs, rol must equal the description exactly. This variant takes every
	 * linked document except 33 and 34. findAllRolSocio excludes only 33, and the corresponsal and
	 * tiendas variants instead list the documents allowed.
	 */
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol  and td.id_documento not in (33,34)", nativeQuery = true)
	@Cacheable("promptsJA")
	List<SeccionDocumento> findAllRoles(@Param("rol") String rol);
	
	// Consulta para ROL socio
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol  and td.id_documento not in (33)", nativeQuery = true)
	@Cacheable("promptsJASocio")
	List<SeccionDocumento> findAllRolSocio(@Param("rol") String rol);
	
	// ROL SOCIO CON CORRESPONSAL
	
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol and td.id_documento in (33,79,81)", nativeQuery = true)
	@Cacheable("promptsJASocioCorresponsales")
	List<SeccionDocumento> findAllRolSocioCorresponsales(@Param("rol") String rol);
	
	
	// Metodo para obtener ROL COLABORADOR TIENDAS 
	
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol and td.id_documento in (2,15,16,25,32,34,42,53,89)", nativeQuery = true)
	@Cacheable("promptsJAColaboradorTiendas")
	List<SeccionDocumento> findAllRolesColaboradorTiendas(@Param("rol") String rol);
	
	/**
	 * Narrowest variant: only sections of document 34. It is cached apart from
	 * findAllRolesColaboradorTiendas, which also includes 34, so the two caches can hold
	 * overlapping rows.
	 */
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol and td.id_documento in (34)", nativeQuery = true)
	@Cacheable("promptsJAColaboradorLatitudLongitudTiendas")
	List<SeccionDocumento> findAllLatitudLongitudColaboradorTiendas(@Param("rol") String rol);
	
	// METODO PARA OBTENER EL ROL COLABORADOR - CORRESPONSAL
	
	@Query(value = "select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, "
			+ "t_roles tr where tsd.generado = 1 and tsd.id_documento = td.id_documento "
			+ "and td.id_documento=tdr.id_documento "
			+ "and tdr.id_roles = tr.id_roles and tr.descripcion =:rol and td.id_documento in (2,15,16,19,21,24,33,38,39,41,42,43,48,53,59)", nativeQuery = true)
	@Cacheable("promptsJAColaboradorCorrresponsal")
	List<SeccionDocumento> findAllRolesColaboradorCorresponsal(@Param("rol") String rol);

	
	
}
