/*
 * JPA entity for table t_actividad that stores a question text, its answer text and a date, and
 * links to one conversation and one folder through foreign keys.
 */
package ec.tws2.back.lhia.ja.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "t_actividad")
@Data
public class Actividad {

	/**
	 * The database identity column assigns the key on insert, so it stays null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_actividad;

	private String texto_pregunta;

	private String texto_respuesta;

	private Date fecha;

	/**
	 * When a linked conversation is written to JSON, its identificador and fecha properties are
	 * left out.
	 */
	@ManyToOne
	@JoinColumn(name = "id_conversacion")
	@JsonIgnoreProperties(value = { "identificador", "fecha" })
	Conversacion id_conversacion;
	
	/**
	 * The folder loads eagerly with each activity, but JSON output leaves it out.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_carpeta")	
	@JsonIgnore
	private Carpeta carpetas;
}
