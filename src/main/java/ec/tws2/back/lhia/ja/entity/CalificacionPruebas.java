/*
 * JPA entity for table t_calificacion_pruebas that stores counts of good and bad results with a
 * date and links to no other entity.
 */
package ec.tws2.back.lhia.ja.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "t_calificacion_pruebas")
@Data
public class CalificacionPruebas {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_calificacion_pruebas;

	/**
	 * Integer wrappers let these counts be null, not zero, while they are unset.
	 */
	private Integer buenas;

	private Integer malas;

	private Date fecha;
	
	
	
	
}
