/*
 * Read-only view of a role's id, its description and a total question count.
 */
package ec.tws2.back.lhia.ja.data;

public interface  RolesPreguntas {

	public Long getId_roles();

	public String getDescripcion();
	
	public Long getTotal_preguntas();
}
