/*
 * Drives the /ja-colaborador question endpoints end to end, with the OpenAI and Python services
 * replaced by PruebaBase's scripted server. Each test starts from one role, four folders, three
 * documents with stored section vectors, a chat script that answers 'no' to the three classifier
 * prompts, and an embeddings reply of [1,0,0]. Tests then read the recorded outgoing requests to
 * see which sections reached the final prompt. They also query the database for the saved
 * conversation detail and for the folder logged with each question.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Preguntas de /ja-colaborador con la API de OpenAI y el servicio Python guionados. */
class PreguntasColaboradorTest extends PruebaBase {

	/**
	 * Path of the chat completions endpoint, used both to script replies and to pick recorded
	 * requests.
	 */
	static final String CHAT = "/v1/chat/completions";

	@BeforeEach
	void guardarSecciones() {
		jdbc.update("INSERT INTO t_roles (id_roles, descripcion) VALUES (1, 'colaborador')");
		// Folder 9, ADICIONAL, is the folder logged when no context is used. The other three are
		// logged when their document supplies the context.
		jdbc.update("INSERT INTO t_carpeta (id_carpeta, nombre) VALUES (3, 'Creditos'), (4, 'Corresponsales'), (5, 'Tiendas'), (9, 'ADICIONAL')");
		jdbc.update("INSERT INTO t_documento (id_documento, nombre, id_carpeta) VALUES "
				+ "(10, 'Manual de creditos', 3), (19, 'Manual de corresponsales', 4), (25, 'Manual de tiendas', 5)");
		jdbc.update("INSERT INTO t_documento_roles (id_documento, id_roles) VALUES (10, 1), (19, 1), (25, 1)");
		// 'Texto lejano' has vector [0,1,0], whose dot product with the scripted question vector
		// [1,0,0] is 0. Every other section gives 1.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, embedding, generado) VALUES "
				+ "(10, 'El credito se paga en 12 meses', '1,0,0', 1), (10, 'Texto lejano', '0,1,0', 1), "
				+ "(19, 'El corresponsal abre a las 8', '1,0,0', 1), (25, 'La tienda vende seguros', '1,0,0', 1)");
		guion("no", "no", "no");
		respuestas.put("/v1/embeddings", cuerpo -> embedding(1, 0, 0));
	}

	/** El modelo contesta si la pregunta sigue a la anterior, si trata de corresponsales y si de tiendas. */
	static void guion(String seguimiento, String corresponsal, String tienda) {
		// The reply is chosen by marker text in the last message: the follow-up check, the rewrite
		// request, the corresponsal check, the tienda check, and anything else gets the final
		// answer.
		respuestas.put(CHAT, cuerpo -> {
			String mensaje = ultimoMensaje(cuerpo);
			// The checks run in this order, so a message containing several markers takes the
			// first match.
			return chat(mensaje.contains("devuelve la palabra 'si'") ? seguimiento
					: mensaje.contains("forma una sola frase") ? "¿Como pago el credito de consumo?"
					: mensaje.contains("'corresponsal'") ? corresponsal
					: mensaje.contains("'tienda'") ? tienda : "Respuesta del asistente");
		});
	}

	/**
	 * The last message of the most recent chat request, which is the final prompt holding the
	 * context and the question.
	 */
	static String prompt() {
		return ultimoMensaje(peticion(CHAT).cuerpo());
	}

	@Test
	void questionV2RespondeConLaSeccionMasParecidaYGuardaLaConversacion() throws Exception {
		var respuesta = preguntar("/ja-colaborador/questionV2", "¿Como pago el credito?", "colaborador", "conv-1");

		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta del asistente");
		// With the corresponsal and tienda checks both answering 'no', only the Creditos section
		// that matches the question vector is sent, and the question appears uppercased.
		assertThat(prompt()).contains("Información obtenida de Manual de creditos", "El credito se paga en 12 meses",
				"pregunta del usuario: ¿COMO PAGO EL CREDITO?").doesNotContain("Texto lejano");
		// The embedding input drops the question marks and uppercases: '¿Como pago el credito?'
		// becomes 'COMO PAGO EL CREDITO'.
		assertThat(json(peticion("/v1/embeddings").cuerpo()).get("input").asText()).isEqualTo("COMO PAGO EL CREDITO");
		// One question stores three detail rows in this order: the system prompt, the user
		// question and the assistant answer.
		assertThat(jdbc.queryForList("SELECT actor FROM t_conversacion_detalle ORDER BY id_conversacion_detalle", String.class))
				.containsExactly("system", "user", "assistant");
		assertThat(jdbc.queryForObject("SELECT usuario FROM t_conversacion WHERE identificador = 'conv-1'", String.class)).isEqualTo("ana");
		assertThat(carpetasDeActividades()).containsExactly("Creditos");

		// A second question on conv-1 sends the stored history, so the earlier user and assistant
		// turns come before the new question.
		preguntar("/ja-colaborador/questionV2", "¿Cual es la tasa?", "colaborador", "conv-1");

		JsonNode mensajes = json(peticion(CHAT).cuerpo()).get("messages");
		assertThat(mensajes.findValuesAsText("role")).containsExactly("system", "user", "assistant", "user");
		assertThat(mensajes.get(1).get("content").asText()).isEqualTo("¿COMO PAGO EL CREDITO?");
		// The stored assistant turn is the answer followed by the note naming the source document.
		assertThat(mensajes.get(2).get("content").asText()).startsWith("Respuesta del asistente Información obtenida de Manual de creditos");
		assertThat(carpetasDeActividades()).containsExactly("Creditos", "Creditos");
	}

	@Test
	void questionV2EntregaTodasLasSeccionesDesde055YElDocumentoDeLaMasParecida() throws Exception {
		// Vector [1,1,0] has a cosine of 1/√2 ≈ 0.707 with [1,0,0], above the 0.55 cut-off, so
		// this tienda section is sent too. The logged folder still comes from the best-scoring
		// section.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, embedding, generado) VALUES "
				+ "(25, 'La tienda recibe pagos del credito', '1,1,0', 1)");

		preguntar("/ja-colaborador/questionV2", "¿Como pago el credito?", "colaborador", "conv-m");

		assertThat(prompt()).contains("Información obtenida de Manual de creditos", "El credito se paga en 12 meses",
				"La tienda recibe pagos del credito");
		assertThat(carpetasDeActividades()).containsExactly("Creditos");
	}

	@Test
	void questionV2BuscaEnCorresponsalesOTiendasSegunLoQueContestaElModelo() throws Exception {
		// Rescripting partway through changes the classifier answers, so the same question is sent
		// to a different folder.
		guion("no", "corresponsal", "no");
		preguntar("/ja-colaborador/questionV2", "¿A que hora abre?", "colaborador", "conv-c");
		assertThat(prompt()).contains("El corresponsal abre a las 8").doesNotContain("El credito");

		guion("no", "no", "tienda");
		preguntar("/ja-colaborador/questionV2", "¿A que hora abre?", "colaborador", "conv-t");
		assertThat(prompt()).contains("La tienda vende seguros").doesNotContain("El corresponsal");
		assertThat(carpetasDeActividades()).containsExactly("Corresponsales", "Tiendas");
	}

	@Test
	void questionV2ReescribeUnaPreguntaQueSigueALaAnterior() throws Exception {
		preguntar("/ja-colaborador/questionV2", "¿Como pago el credito?", "colaborador", "conv-s");
		// The follow-up check now answers 'si', which triggers a rewrite request for the second
		// question.
		guion("si", "no", "no");
		preguntar("/ja-colaborador/questionV2", "¿Y de consumo?", "colaborador", "conv-s");

		String reescritura = peticiones.stream().filter(p -> p.ruta().equals(CHAT))
				.map(p -> ultimoMensaje(p.cuerpo())).filter(m -> m.contains("forma una sola frase")).findFirst().orElseThrow();
		// The rewrite prompt holds both questions, uppercased and numbered.
		assertThat(reescritura).contains("frase 1: ¿COMO PAGO EL CREDITO?", "frase 2: ¿Y DE CONSUMO?");
		// The scripted rewrite takes the place of the raw question, kept in its own case. Its
		// uppercased form without punctuation is what gets embedded.
		assertThat(prompt()).contains("pregunta del usuario: ¿Como pago el credito de consumo?");
		assertThat(json(peticion("/v1/embeddings").cuerpo()).get("input").asText()).isEqualTo("COMO PAGO EL CREDITO DE CONSUMO");
	}

	@Test
	void questionV2SinSeccionQueLlegueA055RespondeSinContextoEnAdicional() throws Exception {
		// Vector [0.5,0,1] has a cosine of 0.5/√1.25 ≈ 0.447 with the [1,0,0] sections and 0 with
		// [0,1,0], so no section reaches 0.55.
		respuestas.put("/v1/embeddings", cuerpo -> embedding(0.5, 0, 1));

		var respuesta = preguntar("/ja-colaborador/questionV2", "¿Como pago el credito?", "colaborador", "conv-x");

		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta del asistente");
		// With no context, the prompt is only the question line.
		assertThat(prompt()).isEqualTo("pregunta del usuario: ¿COMO PAGO EL CREDITO?");
		assertThat(carpetasDeActividades()).containsExactly("ADICIONAL");
	}

	@Test
	void dosPreguntasALaVezGuardanCadaUnaElTextoDeSistemaDeSuVersion() throws Exception {
		// enEspera opens once the questionV2 chat call reaches the script. python opens once the
		// questionV3 call reaches /pregunta, which releases the blocked chat reply.
		CountDownLatch enEspera = new CountDownLatch(1);
		CountDownLatch python = new CountDownLatch(1);
		respuestas.put(CHAT, cuerpo -> {
			enEspera.countDown();
			try {
				python.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Only the final prompt, which starts with the context line, gets the real answer;
			// every classifier prompt gets 'no'.
			return chat(ultimoMensaje(cuerpo).startsWith("contexto entregado") ? "Respuesta del asistente" : "no");
		});
		respuestas.put("/pregunta", cuerpo -> {
			python.countDown();
			return "{\"respuesta\":\"Respuesta python\",\"documento\":[]}";
		});

		var primera = CompletableFuture.supplyAsync(() -> {
			try {
				return preguntar("/ja-colaborador/questionV2", "¿Como pago el credito?", "colaborador", "conv-a");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Waits until the questionV2 request is blocked inside a chat call before sending
		// questionV3, so the two requests overlap.
		assertThat(enEspera.await(10, TimeUnit.SECONDS)).isTrue();
		preguntar("/ja-colaborador/questionV3", "¿Que es un seguro?", "colaborador", "conv-b");
		assertThat(json(primera.get(20, TimeUnit.SECONDS)).get("respuesta").asText()).isEqualTo("Respuesta del asistente");

		// The system text saved for conv-a must still hold the questionV2 instructions, despite
		// the questionV3 call that ran in between.
		assertThat(jdbc.queryForObject("SELECT d.respuesta FROM t_conversacion_detalle d JOIN t_conversacion c USING (id_conversacion) "
				+ "WHERE c.identificador = 'conv-a' AND d.actor = 'system'", String.class)).contains("1. Responde resumiendo");
	}

	@Test
	void questionV3RespondeDesdeElServicioPythonConYSinDocumentos() throws Exception {
		// The Python reply names one document, so the activity is logged under Creditos. An empty
		// list leads to ADICIONAL.
		respuestas.put("/pregunta", cuerpo -> "{\"respuesta\":\"Respuesta python\",\"documento\":[\"Manual de creditos\"]}");
		var respuesta = preguntar("/ja-colaborador/questionV3", "¿Como pago el credito?", "colaborador", "conv-3");
		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta python");
		// The Python service receives a form body with the session identifier and the question.
		assertThat(peticion("/pregunta").cuerpo()).contains("sesion=conv-3", "pregunta=");

		respuestas.put("/pregunta", cuerpo -> "{\"respuesta\":\"No tengo esa informacion\",\"documento\":[]}");
		respuesta = preguntar("/ja-colaborador/questionV3", "¿Que es un seguro?", "colaborador", "conv-3");
		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("No tengo esa informacion");

		assertThat(carpetasDeActividades()).containsExactly("Creditos", "ADICIONAL");
		// The assistant row holds the Python answer followed by the document names. Sorting
		// alphabetically puts the reply that has no documents first.
		assertThat(jdbc.queryForList("SELECT respuesta FROM t_conversacion_detalle WHERE actor = 'assistant' ORDER BY 1", String.class))
				.containsExactly("No tengo esa informacion", "Respuesta python Manual de creditos");
	}

	@Test
	void questionV4TomaElContextoDePgvector() throws Exception {
		// The pgvector service returns a content string and its document name, which become the
		// context line and the logged folder.
		respuestas.put("/pregunta_pgvector", cuerpo -> "{\"contenido\":\"Se paga en 12 meses\",\"documento\":\"Manual de creditos\"}");

		var respuesta = preguntar("/ja-colaborador/questionV4", "¿Como pago el credito?", "colaborador", "conv-4");

		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta del asistente");
		assertThat(peticion("/pregunta_pgvector").cuerpo()).startsWith("pregunta=");
		// The prompt starts with the context and ends with the uppercased question.
		assertThat(prompt()).startsWith("contexto entregado: Se paga en 12 meses").endsWith("pregunta del usuario: ¿COMO PAGO EL CREDITO?");
		assertThat(carpetasDeActividades()).containsExactly("Creditos");
	}

	@Test
	void questionV5TomaElContextoDeMilvusYSinContenidoRespondeSinContexto() throws Exception {
		respuestas.put("/pregunta_milvus", cuerpo -> "{\"contenido\":\"Se paga en 12 meses\",\"documento\":\"Manual de creditos\"}");
		preguntar("/ja-colaborador/questionV5", "¿Como pago el credito?", "colaborador", "conv-5");
		assertThat(prompt()).startsWith("contexto entregado: Se paga en 12 meses");

		// An empty content makes questionV5 leave out the context line and log ADICIONAL.
		respuestas.put("/pregunta_milvus", cuerpo -> "{\"contenido\":\"\",\"documento\":\"\"}");
		var respuesta = preguntar("/ja-colaborador/questionV5", "¿Que es un seguro?", "colaborador", "conv-5");
		assertThat(json(respuesta).get("respuesta").asText()).isEqualTo("Respuesta del asistente");
		assertThat(prompt()).isEqualTo("pregunta del usuario: ¿QUE ES UN SEGURO?");
		assertThat(carpetasDeActividades()).containsExactly("Creditos", "ADICIONAL");
	}
}
