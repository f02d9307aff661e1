/*
 * Request data holding a question and description, the prior conversation and user details, with
 * Lombok accessors.
 */
package ec.tws2.back.lhia.ja.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ClienteConsumo {

	String question;
	String descripcion;
	/**
	 * Starts as an empty list, so callers can append without a null check.
	 */
	List<ConversacionUsuario> lstConversation = new ArrayList<>();
	String usuario;
	String identificador;
}
