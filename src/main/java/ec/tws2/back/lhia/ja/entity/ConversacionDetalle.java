/*
 * JPA entity for one entry of a conversation, stored in table t_conversacion_detalle, holding the
 * actor, the reply text, a score, a token count and extra text, tied to its parent conversation.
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
@Table(name = "t_conversacion_detalle")
@Data

public class ConversacionDetalle {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_conversacion_detalle;        
    String actor;
    String respuesta;
    /**
     * score and tokens are primitives, so a new entry starts at 0.0 and 0 and neither can be null
     * in Java.
     */
    double score;   
    int tokens;
    String adicional;
    /**
     * Many entries share one conversation through the id_conversacion foreign key column.
     */
    @ManyToOne
    @JoinColumn(name = "id_conversacion") 
    Conversacion id_conversacion;
    Date fecha;
}
