/*
 * Place holding a type and a name, with Lombok accessors.
 */
package ec.tws2.back.lhia.ja.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class Lugar {
	/**
	 * The explicit names keep the JSON keys capitalized as "Tipo" and "Nombre".
	 */
	@JsonProperty("Tipo")
	private String Tipo;
	@JsonProperty("Nombre")
	private String Nombre;

}
