/*
 * JPA entity for a row of t_carpeta: an identity id set by the database, plus a name. Lombok @Data
 * supplies accessors, equals and hashCode.
 */
package ec.tws2.back.lhia.ja.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

@Entity
@Table(name = "t_carpeta")
@Data
public class Carpeta {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_carpeta;

	private String nombre;
}
