/*
 * Wraps a single answer string, with Lombok accessors.
 */
package ec.tws2.back.lhia.ja.data;

import lombok.Data;

@Data
public class RespuestaRobot {

	String respuesta;
	
	public RespuestaRobot(String respuesta) {
		this.respuesta = respuesta;
	}

    /**
     * The no-argument constructor lets binding code create an instance before setting respuesta.
     */
    public RespuestaRobot() {
    }
	
}
