/*
 * JPA entity for a named, described document in table t_documento, which belongs to a folder
 * through a foreign key.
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
@Table(name = "t_documento")
@Data
public class Documento {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_documento;
    String nombre;
    String descripcion;

    
    /**
     * LAZY fetch loads the folder only on first access, so reading it after the persistence
     * context closes can throw a lazy-initialization error.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "id_carpeta") // Clave foránea en la tabla Documento
    private Carpeta carpeta;
}
