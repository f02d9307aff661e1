/*
 * Maps a JSON reply that carries an answer text and a list of document names.
 */
package ec.tws2.back.lhia.ja.data;

import java.util.List;

import lombok.Data;

@Data
public class RespuestaPython {
    private String respuesta;
    private List<String> documento;

}
