/*
 * Covers /ja-socio questionV2 against the scripted OpenAI server. Setup stores the socio role and
 * two documents, Ahorros and Corresponsales, each with one [1,0,0] section. It also scripts a
 * completions reply of 'no', a fixed chat answer and an embedding of [1,0,0]. Tests move the
 * question vector around 0.85 and change the completions reply, then check three things: which
 * sections go into the system message, how the user message is framed, and which folder is logged.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Preguntas de /ja-socio con la API de OpenAI guionada. */
class PreguntasSocioTest extends PruebaBase {

	@BeforeEach
	void guardarSecciones() {
		jdbc.update("INSERT INTO t_roles (id_roles, descripcion) VALUES (2, 'socio')");
		jdbc.update("INSERT INTO t_carpeta (id_carpeta, nombre) VALUES (6, 'Ahorros'), (7, 'Corresponsales'), (9, 'ADICIONAL')");
		jdbc.update("INSERT INTO t_documento (id_documento, nombre, id_carpeta) VALUES (40, 'Guia de ahorros', 6), (33, 'Guia de corresponsales', 7)");
		jdbc.update("INSERT INTO t_documento_roles (id_documento, id_roles) VALUES (40, 2), (33, 2)");
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, embedding, generado) VALUES "
				+ "(40, 'La cuenta de ahorros no cobra mantenimiento', '1,0,0', 1), (33, 'El corresponsal atiende los sabados', '1,0,0', 1)");
		// The socio side classifies through the completions endpoint, whose answer is read from
		// choices[0].text.
		respuestas.put("/v1/completions", cuerpo -> "{\"choices\":[{\"text\":\"no\"}]}");
		respuestas.put("/v1/chat/completions", cuerpo -> chat("Respuesta al socio"));
		respuestas.put("/v1/embeddings", cuerpo -> embedding(1, 0, 0));
	}

	static JsonNode mensajes() {
		return json(peticion("/v1/chat/completions").cuerpo()).get("messages");
	}

	@Test
	void questionV2ConUnaSeccionDesde085LaEntregaComoContexto() throws Exception {
		// A unit vector whose first component is 0.85 gives a cosine of 0.85 with both stored
		// sections, right at the lowest accepted value. Because the corresponsal check says 'no',
		// only Ahorros is used.
		respuestas.put("/v1/embeddings", cuerpo -> embedding(0.85, Math.sqrt(1 - 0.85 * 0.85), 0));

		var respuesta = preguntar("/ja-socio/questionV2", "¿Cobran mantenimiento?", "socio", "socio-1");

		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta al socio");
		assertThat(json(peticion("/v1/embeddings").cuerpo()).get("model").asText()).isEqualTo("text-embedding-ada-002");
		assertThat(mensajes().get(0).get("content").asText()).contains("Contexto:", "La cuenta de ahorros no cobra mantenimiento")
				.doesNotContain("El corresponsal");
		// With context, the user message is 'pregunta: ' plus the uppercased question and a
		// trailing ' ?'.
		assertThat(ultimoMensaje(peticion("/v1/chat/completions").cuerpo())).isEqualTo("pregunta: ¿COBRAN MANTENIMIENTO? ?");
		assertThat(jdbc.queryForList("SELECT actor FROM t_conversacion_detalle ORDER BY id_conversacion_detalle", String.class))
				.containsExactly("system", "user", "assistant");
		assertThat(carpetasDeActividades()).containsExactly("Ahorros");
	}

	@Test
	void questionV2EntregaTodasLasSeccionesDesde085() throws Exception {
		// [1,0.5,0] has a cosine of 1/√1.25 ≈ 0.894 with [1,0,0], above 0.85, so both Ahorros
		// sections are sent.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, embedding, generado) VALUES "
				+ "(40, 'Los ahorros ganan interes cada mes', '1,0.5,0', 1)");

		preguntar("/ja-socio/questionV2", "¿Cobran mantenimiento?", "socio", "socio-4");

		assertThat(mensajes().get(0).get("content").asText()).contains("La cuenta de ahorros no cobra mantenimiento",
				"Los ahorros ganan interes cada mes");
	}

	@Test
	void questionV2SinSeccionDesde085PreguntaSinContextoEnAdicional() throws Exception {
		// [0.8,0.6,0] is a unit vector with a cosine of 0.8 against the stored sections, which is
		// below 0.85.
		respuestas.put("/v1/embeddings", cuerpo -> embedding(0.8, 0.6, 0));

		preguntar("/ja-socio/questionV2", "¿Cobran mantenimiento?", "socio", "socio-2");

		// Without context, only system and user turns are sent, the system text has no Contexto
		// block, and the user message is the bare uppercased question.
		assertThat(mensajes().findValuesAsText("role")).containsExactly("system", "user");
		assertThat(mensajes().get(0).get("content").asText()).startsWith("Responde en español").doesNotContain("Contexto:");
		assertThat(ultimoMensaje(peticion("/v1/chat/completions").cuerpo())).isEqualTo("¿COBRAN MANTENIMIENTO?");
		assertThat(carpetasDeActividades()).containsExactly("ADICIONAL");
	}

	@Test
	void questionV2BuscaEnCorresponsalesCuandoElModeloLoEncuentra() throws Exception {
		// The reply 'encontrado' sends the search to the Corresponsales document in place of
		// Ahorros.
		respuestas.put("/v1/completions", cuerpo -> "{\"choices\":[{\"text\":\"encontrado\"}]}");

		preguntar("/ja-socio/questionV2", "¿Abre el corresponsal el sabado?", "socio", "socio-3");

		// The classifier prompt names 'corresponsal' and includes the uppercased question.
		assertThat(json(peticion("/v1/completions").cuerpo()).get("prompt").asText()).contains("'corresponsal'", "¿ABRE EL CORRESPONSAL EL SABADO?");
		assertThat(mensajes().get(0).get("content").asText()).contains("El corresponsal atiende los sabados").doesNotContain("no cobra mantenimiento");
		assertThat(carpetasDeActividades()).containsExactly("Corresponsales");
	}
}
