/*
 * Calls the rating endpoints over HTTP on the running service, then reads back the rows that reach
 * t_calificacion and t_calificacion_respuesta. A conversation is stored before each test, and
 * ratings are posted with a token that carries the user role. The tests also check four other
 * cases: an unknown identifier gives 404, no token gives 401, a token without user gives 403, and
 * the greeting endpoints answer with no token at all.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Calificaciones con token de rol user, y lo que la seguridad deja pasar y rechaza. */
class CalificacionTest extends PruebaBase {

	@BeforeEach
	void guardarConversacion() {
		jdbc.update("INSERT INTO t_roles (descripcion) VALUES ('colaborador')");
		// PruebaBase's cleanup runs first and restarts identities, so this role and this
		// conversation both get id 1, which the queries below depend on.
		jdbc.update("INSERT INTO t_conversacion (identificador, usuario, id_roles) VALUES ('conv-a', 'ana', 1)");
	}

	@Test
	void guardaCalificacionesConTokenDeRolUserY404ParaUnIdentificadorDesconocido() throws Exception {
		String token = token("user");
		var respuesta = post("/ja-colaborador/servicio/calificacion", token, "identificador=conv-a&calificacion=5");
		assertThat(respuesta.statusCode()).isEqualTo(200);
		assertThat(json(respuesta).get("calificacion").asText()).isEqualTo("5");
		assertThat(post("/ja-colaborador/servicio/calificacion_respuesta", token, "identificador=conv-a&calificacion=2").statusCode()).isEqualTo(200);
		assertThat(post("/ja-socio/servicio/calificacion", token, "identificador=conv-a&calificacion=4").statusCode()).isEqualTo(200);
		// The colaborador and socio rating endpoints both write to t_calificacion for the same
		// conversation, so ordering by value gives 4 then 5.
		assertThat(jdbc.queryForList("SELECT calificacion FROM t_calificacion WHERE id_conversacion = 1 ORDER BY 1", String.class))
				.containsExactly("4", "5");
		assertThat(jdbc.queryForObject("SELECT calificacion FROM t_calificacion_respuesta WHERE id_conversacion = 1", String.class))
				.isEqualTo("2");

		// An identifier with no stored conversation must give 404 on all three endpoints.
		assertThat(post("/ja-colaborador/servicio/calificacion", token, "identificador=otra&calificacion=5").statusCode()).isEqualTo(404);
		assertThat(post("/ja-colaborador/servicio/calificacion_respuesta", token, "identificador=otra&calificacion=5").statusCode()).isEqualTo(404);
		assertThat(post("/ja-socio/servicio/calificacion", token, "identificador=otra&calificacion=5").statusCode()).isEqualTo(404);
	}

	@Test
	void rechazaSinTokenOSinElRolUserYLosSaludosQuedanAbiertos() throws Exception {
		assertThat(post("/ja-colaborador/servicio/calificacion", null, "identificador=conv-a&calificacion=5").statusCode()).isEqualTo(401);
		assertThat(post("/ja-colaborador/servicio/calificacion", token("admin"), "identificador=conv-a&calificacion=5").statusCode()).isEqualTo(403);
		// Rejected requests must leave no rating row behind.
		assertThat(jdbc.queryForObject("SELECT count(*) FROM t_calificacion", Integer.class)).isZero();

		// These greeting paths are called with no token and still answer.
		assertThat(get("/ja-colaborador/anonimo").body()).isEqualTo("Hola anonimo");
		assertThat(get("/ja-socio/user").body()).isEqualTo("Hola user");
	}
}
