/*
 * Checks the report endpoints of both sides against rows that each test stores. The rows are two
 * colaborador conversations and one socio conversation, with activities, ratings, answer ratings
 * and detail rows that carry token counts. Most rows fall inside the JUNIO range, and a few come
 * after it to test the date filter. Requests are form posts without a token, and campo turns one
 * field of each array element into text, so counts and ids are compared as strings.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reportes de /ja-colaborador y /ja-socio sobre filas de junio de 2026 que guarda la prueba. */
class ReportesTest extends PruebaBase {

	/**
	 * Form parameters covering one whole month, as slash-separated dates.
	 */
	static final String JUNIO = "fecha1=2026/06/01&fecha2=2026/06/30";

	@BeforeEach
	void guardarDatos() {
		jdbc.update("INSERT INTO t_roles (id_roles, descripcion) VALUES (1, 'colaborador'), (2, 'socio')");
		jdbc.update("INSERT INTO t_carpeta (id_carpeta, nombre) VALUES (1, 'Creditos'), (2, 'Ahorros'), (14, 'Saludos')");
		// After the identity restart these get ids 1, 2 and 3 in insert order: 1 and 2 are
		// colaborador, 3 is socio.
		jdbc.update("INSERT INTO t_conversacion (identificador, usuario, fecha, id_roles) VALUES "
				+ "('conv-a', 'ana', '2026-06-10', 1), ('conv-b', 'beto', '2026-06-10', 1), ('conv-c', 'carla', '2026-06-10', 2)");
		// The activities include folder 14, an uppercased '¿HOLA?' in folder 1, one row after the
		// range and one socio row, so each report's filters can be told apart.
		jdbc.update("INSERT INTO t_actividad (id_conversacion, id_carpeta, fecha, texto_pregunta) VALUES "
				+ "(1, 1, '2026-06-10', '¿Que es un credito?'), (2, 1, '2026-06-12', '¿Tasa del credito?'), "
				+ "(1, 2, '2026-06-11', '¿Como ahorro?'), (1, 1, '2026-06-13', '¿HOLA?'), (1, 14, '2026-06-14', 'hola'), "
				+ "(2, 1, '2026-07-05', 'fuera de rango'), (3, 2, '2026-06-15', 'pregunta de socio')");
		// Colaborador ratings inside the range: 5 three times, 4 twice and 1 once. The socio 5 and
		// the last row, which is after the range, are left out of colaborador reports.
		jdbc.update("INSERT INTO t_calificacion (id_conversacion, calificacion, fecha) VALUES "
				+ "(1, '5', '2026-06-10'), (2, '5', '2026-06-11'), (1, '5', '2026-06-12'), (1, '4', '2026-06-12'), "
				+ "(2, '4', '2026-06-13'), (2, '1', '2026-06-13'), (3, '5', '2026-06-13'), (1, '3', '2026-07-01')");
		jdbc.update("INSERT INTO t_calificacion_respuesta (id_conversacion, calificacion, fecha) VALUES "
				+ "(1, '2', '2026-06-10'), (2, '2', '2026-06-11'), (1, '3', '2026-06-12'), (3, '2', '2026-06-12')");
		jdbc.update("INSERT INTO t_conversacion_detalle (id_conversacion, actor, tokens, fecha) VALUES "
				+ "(1, 'user', 100, '2026-06-10'), (2, 'assistant', 50, '2026-06-11'), (3, 'user', 70, '2026-06-11'), "
				+ "(1, 'user', 30, '2026-07-01')");
	}

	/**
	 * Collects one field from every array element as text, so numbers come back in string form.
	 */
	static List<String> campo(JsonNode lista, String nombre) {
		List<String> valores = new ArrayList<>();
		lista.forEach(fila -> valores.add(fila.get(nombre).asText()));
		return valores;
	}

	@Test
	void temasCuentaPreguntasPorCarpetaSinLaCarpeta14NiOtrosRolesNiFechas() throws Exception {
		// Creditos counts three colaborador activities in range, '¿HOLA?' included, while folder
		// 14, the out-of-range row and the socio row are left out. The request passes rol=colab
		// and still gets these counts.
		JsonNode temas = json(post("/ja-colaborador/lista/temas", null, JUNIO + "&rol=colab"));
		assertThat(campo(temas, "nombre")).containsExactly("Creditos", "Ahorros");
		assertThat(campo(temas, "total_pregunta")).containsExactly("3", "1");
		// The latest consultation for Creditos comes from the '¿HOLA?' row, the newest of the
		// three counted.
		assertThat(temas.get(0).get("fecha_ultima_consulta").asText()).startsWith("2026-06-13");
	}

	@Test
	void preguntasDeUnaCarpetaSinSaludosLaMasNuevaPrimero() throws Exception {
		JsonNode preguntas = json(post("/ja-colaborador/lista/preguntas", null, "id=1"));
		// Folder 1 lists its questions newest first with no date filter, so the row after the
		// range comes first, and '¿HOLA?' is dropped.
		assertThat(campo(preguntas, "texto_pregunta")).containsExactly("fuera de rango", "¿Tasa del credito?", "¿Que es un credito?");
		// Each question includes its conversation object, here conversation 2 with user beto.
		assertThat(preguntas.get(0).get("id_conversacion").get("usuario").asText()).isEqualTo("beto");
		// Folder 14 gives an empty list.
		assertThat(json(post("/ja-colaborador/lista/preguntas", null, "id=14"))).isEmpty();
	}

	@Test
	void calificacionesCuentaCadaValorDadoMasDeUnaVez() throws Exception {
		JsonNode frecuencias = json(post("/ja-colaborador/lista/calificaciones", null, JUNIO + "&rol=colaborador"));
		// Only values given more than once are listed: 5 three times, then 4 twice. The single 1
		// is dropped.
		assertThat(campo(frecuencias, "calificacion")).containsExactly("5", "4");
		assertThat(campo(frecuencias, "frecuencia")).containsExactly("3", "2");
		assertThat(campo(frecuencias, "id")).containsExactly("2", "1");
	}

	@Test
	void calificacionesRespuestaUsuarioLeeLasCalificacionesDeRespuestas() throws Exception {
		JsonNode frecuencias = json(post("/ja-colaborador/lista/calificaciones_respuesta_usuario", null, JUNIO + "&rol=colaborador"));
		// Colaborador answer ratings in range: 2 appears twice and 3 once, so only 2 is listed.
		assertThat(campo(frecuencias, "calificacion")).containsExactly("2");
		assertThat(campo(frecuencias, "frecuencia")).containsExactly("2");
	}

	@Test
	void totalPreguntasPorRol() throws Exception {
		JsonNode roles = json(post("/ja-colaborador/lista/rol/total_preguntas", null, JUNIO));
		assertThat(campo(roles, "descripcion")).containsExactly("colaborador", "socio");
		// Colaborador has five activities in range, counting folder 14 and '¿HOLA?', and socio has
		// one. The row after the range is excluded.
		assertThat(campo(roles, "total_preguntas")).containsExactly("5", "1");
	}

	@Test
	void usuariosCuentaConversacionesPorRol() throws Exception {
		JsonNode roles = json(post("/ja-colaborador/lista/rol/usuarios", null, JUNIO));
		assertThat(campo(roles, "rol")).containsExactly("colaborador", "socio");
		// Conversations per role in range: two for colaborador and one for socio.
		assertThat(campo(roles, "usuarios")).containsExactly("2", "1");
	}

	@Test
	void tokensSumaLosDelRolYCeroCuandoNadaCoincide() throws Exception {
		// Colaborador detail tokens in range sum to 100 + 50 = 150, with the later 30 excluded. A
		// role with no rows gives 0 rather than an empty body.
		assertThat(post("/ja-colaborador/lista/conversacion/tokens", null, JUNIO + "&rol=colaborador").body()).isEqualTo("150");
		assertThat(post("/ja-colaborador/lista/conversacion/tokens", null, JUNIO + "&rol=gerente").body()).isEqualTo("0");
	}

	@Test
	void calificacionesDeUnaConversacionLaMasNuevaPrimero() throws Exception {
		JsonNode calificaciones = json(post("/ja-colaborador/lista/calificacion_conversacion", null, "id_conversacion=1"));
		// All of conversation 1's ratings with no date filter, newest first, so the value from
		// after the range leads.
		assertThat(campo(calificaciones, "calificacion")).containsExactly("3", "4", "5", "5");
	}

	@Test
	void reportesDeSocio() throws Exception {
		JsonNode temas = json(post("/ja-socio/lista/temas", null, JUNIO + "&rol=socio"));
		assertThat(campo(temas, "nombre")).containsExactly("Creditos", "Ahorros");
		// For socio, Creditos is still listed with 0, while Ahorros counts the one socio question.
		assertThat(campo(temas, "total_pregunta")).containsExactly("0", "1");
		// Folder 2 questions from both roles, newest first: the socio question, then conv-a's.
		assertThat(campo(json(post("/ja-socio/lista/preguntas", null, "id=2")), "texto_pregunta"))
				.containsExactly("pregunta de socio", "¿Como ahorro?");
		// The socio rating report called with rol=colaborador gives the same frequencies as the
		// colaborador report.
		assertThat(campo(json(post("/ja-socio/lista/calificaciones", null, JUNIO + "&rol=colaborador")), "frecuencia"))
				.containsExactly("3", "2");
		assertThat(campo(json(post("/ja-socio/lista/rol/total_preguntas", null, JUNIO)), "total_preguntas"))
				.containsExactly("5", "1");
		// Socio tokens in range come only from conversation 3's 70.
		assertThat(post("/ja-socio/lista/conversacion/tokens", null, JUNIO + "&rol=socio").body()).isEqualTo("70");
		assertThat(campo(json(post("/ja-socio/lista/calificacion_conversacion", null, "id_conversacion=3")), "calificacion"))
				.containsExactly("5");
	}
}
