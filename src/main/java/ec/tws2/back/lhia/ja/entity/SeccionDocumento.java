/*
 * JPA entity for one text section of a document, stored in table t_seccion_documento, with the
 * section text, its embedding, a score and latitude and longitude, linked lazily to its parent
 * document.
 */
package ec.tws2.back.lhia.ja.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

@Entity
@Table(name = "t_seccion_documento")
@Data
public class SeccionDocumento {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_seccion_documento;
    /**
     * The embedding is held as one String column, so any vector arithmetic needs it parsed first.
     */
    String embedding;
    Long generado;
    String texto;

    // Una sección pertenece a un documento padre
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_documento")
    private Documento documento;

    /**
     * score is a primitive double, so a new section starts at 0.0 and it can never be null in
     * Java.
     */
    private double score;

    /**
     * Latitude and longitude are kept as strings, not numbers.
     */
    private String latitud;

    private String longitud;
}
