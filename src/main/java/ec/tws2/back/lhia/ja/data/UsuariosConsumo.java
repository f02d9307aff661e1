/*
 * Read-only view that pairs an id and a role with a user count.
 */
package ec.tws2.back.lhia.ja.data;

public interface  UsuariosConsumo {

	public Long getId();
	
	public String getRol();
	
	public Long getUsuarios();
}
