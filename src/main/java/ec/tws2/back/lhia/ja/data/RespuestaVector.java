/*
 * Pairs a content string with a document string, with Lombok accessors.
 */
package ec.tws2.back.lhia.ja.data;

import lombok.Data;

@Data
public class RespuestaVector {
    private String contenido;
    private String documento;

}
