/*
 * Read-only view of a folder's id, name, question total and last query date.
 */
package ec.tws2.back.lhia.ja.data;

import java.util.Date;

public interface TemasConsumo {

	public Long getId_carpeta();
	
	public String getNombre();
		
	public Long getTotal_pregunta();
	
	public Date getFecha_ultima_consulta();
	
}
