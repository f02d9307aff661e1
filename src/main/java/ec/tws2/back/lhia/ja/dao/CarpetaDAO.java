/*
 * Spring Data repository for Carpeta entities keyed by Long, with a lookup by exact name.
 */
package ec.tws2.back.lhia.ja.dao;

import ec.tws2.back.lhia.ja.entity.Carpeta;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CarpetaDAO extends JpaRepository <Carpeta, Long> {
	
	// Busca una carpeta por su nombre
	Carpeta findByNombre(String nombre);

}
