/*
 * JPA entity that stores a rating given to a conversation's answer, with its date, in table
 * t_calificacion_respuesta. Lombok @Data generates getters, setters, equals, hashCode and
 * toString.
 */
package ec.tws2.back.lhia.ja.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
@Table(name = "t_calificacion_respuesta")
@Data
public class CalificacionRespuestaUsuario {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_calificacion_respuesta;
    private String calificacion;
    private Date fecha;
    @ManyToOne
    @JoinColumn(name = "id_conversacion")
    @JsonIgnore
    Conversacion id_conversacion;

}
