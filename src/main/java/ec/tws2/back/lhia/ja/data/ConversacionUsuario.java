/*
 * Holds one chat message as a role and its content; Lombok generates accessors and both
 * constructors.
 */
package ec.tws2.back.lhia.ja.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConversacionUsuario {

	String role;
	String content;
}
