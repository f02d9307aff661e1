/*
 * Read-only view exposing an id, a rating text and a frequency count.
 */
package ec.tws2.back.lhia.ja.data;

public interface  CalificacionConsumo {

	public Long getId();
	public String getCalificacion();
	public Long getFrecuencia();
}
