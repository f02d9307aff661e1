/*
 * JPA entity for a row of t_conversacion: an identity id set by the database, an identifier
 * string, a user name, a date, and a many-to-one link to Roles through the id_roles column. Lombok
 * @Data supplies the accessors.
 */
package ec.tws2.back.lhia.ja.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "t_conversacion")
@Data
public class Conversacion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_conversacion;

	private String identificador;

	private String usuario;

	private Date fecha;

	@ManyToOne
	@JoinColumn(name = "id_roles")
	private Roles roles;
}
