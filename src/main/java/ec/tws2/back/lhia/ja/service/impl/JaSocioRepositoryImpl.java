/*
 * Answers a user's question by retrieving stored document sections whose embeddings are close to
 * the question's embedding, then sending them as context, along with the conversation's earlier
 * turns, to a chat endpoint and persisting the exchange. respuestaOpenIa drives the flow. It
 * normalizes the question and asks a completion model whether it mentions 'corresponsal', which
 * picks the section set to search. It scores sections by cosine similarity and calls
 * respondePreguntasV2, whose token usage is left in tokens_conversacion for the
 * guardarConversacion calls that follow. The other methods save ratings, pass report queries to
 * DAOs and batch-generate section embeddings using the same text normalization applied to
 * questions.
 */
package ec.tws2.back.lhia.ja.service.impl;

import ec.tws2.back.lhia.ja.dao.ActividadDAO;
import ec.tws2.back.lhia.ja.dao.CalificacionDAO;
import ec.tws2.back.lhia.ja.dao.CarpetaDAO;
import ec.tws2.back.lhia.ja.dao.ConversacionDAO;
import ec.tws2.back.lhia.ja.dao.ConversacionDetalleDAO;
import ec.tws2.back.lhia.ja.dao.RolesDAO;
import ec.tws2.back.lhia.ja.dao.SeccionDocumentoDAO;
import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.ConversacionUsuario;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.entity.Carpeta;
import ec.tws2.back.lhia.ja.entity.Conversacion;
import ec.tws2.back.lhia.ja.entity.ConversacionDetalle;
import ec.tws2.back.lhia.ja.entity.Roles;
import ec.tws2.back.lhia.ja.entity.SeccionDocumento;
import ec.tws2.back.lhia.ja.service.JaSocioRepository;
import ec.tws2.back.lhia.ja.util.UtilLhia;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
// una instancia por llamada: textSystem y tokens_conversacion son de una sola pregunta
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class JaSocioRepositoryImpl implements JaSocioRepository {

	private Logger log = Logger.getLogger(JaRepositoryImpl.class.getName());
	/**
	 * Helper used for accent stripping, cosine similarity, token counting, embedding parsing and
	 * the fechaEcuador timestamps stored on every saved row.
	 */
	UtilLhia util =new UtilLhia();
	/**
	 * Base system instructions, rebuilt on every respuestaOpenIa call; the retrieval context is
	 * appended to it to form the system message of the grounded path.
	 */
	String iniTextoNew;


	@Autowired
	private ConversacionDAO conversacionDAO;
	@Autowired
	private SeccionDocumentoDAO seccionDAO;
	@Autowired
	private RolesDAO rolesDAO;
	@Autowired
	private CarpetaDAO carpetaDAO;
	@Autowired
	private CalificacionDAO calificacionDAO;
	@Autowired
	private ActividadDAO actividadDAO;
	@Autowired
	private ConversacionDetalleDAO conversacionDetalleDAO;

	@Value("${openai.apiKey}")
	private String apiKey;
	@Value("${openai.url}")
	private String url;

	/**
	 * Endpoint and model for respondePreguntasV2, which sends a messages array.
	 */
	@Value("${openai.urlAnswer2}")
	private String urlAnswer2;

	/**
	 * Endpoint and model for respondePreguntas, which sends a single prompt with stop sequences.
	 */
	@Value("${openai.urlAnswer3}")
	private String urlAnswer3;

	@Value("${openai.modelAnswer2}")
	private String modelAnswer2;

	@Value("${openai.modelAnswer3}")
	private String modelAnswer3;


	/**
	 * Used by both answer calls; generateEmbedding creates its own instance instead.
	 */
	private final RestTemplate restTemplate = new RestTemplate();


	/**
	 * Total tokens reported by the latest respondePreguntasV2 call; it is added to every token
	 * count saved after that call.
	 */
	private int tokens_conversacion=0;
	/**
	 * Used as the system message when no section matches, and stored as the opening system row of
	 * a newly created conversation.
	 */
	private String textSystem="";


	@Override
	public String findProductsByQuestion(String question,String descripcion, String identificador,String usuario,List<ConversacionUsuario> lstConversation) {
		return respuestaOpenIa(question,descripcion,identificador,usuario,lstConversation);
	}

	/**
	 * Returns the model's answer text. When that text is empty, no activity or conversation row is
	 * written.
	 */
	public String respuestaOpenIa(String question,String descripcion, String identificador,String usuario,List<ConversacionUsuario> lstConversation) {
		List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();
		 iniTextoNew="Responde en español de manera clara y precisa solo preguntas acerca de la cooperativa Valle Sereno que lo entienda un cliente en 250 tokens, actuando como asistente virtual llamado JARVI de la cooperativa Valle Sereno donde debes realizar las siguientes acciones: "
					+ "- entregar codigos markdown en la respuesta en caso de que sea necesario "
					+ "- usar siempre el mismo estilo de texto"
					+ "- solo si la pregunta trata sobre queja o reclamo decir que puede llenar el formulario que se encuentra en el siguiente link: [Formulario](https://www.vallesereno.example/reclamo/enviar?tknfv=FORM_TOKEN_PLACEHOLDER&tknfv=FORM_TOKEN_PLACEHOLDER) "
					+ "- al entregar respuestas estas deben ser enlistada con viñetas "
					+ "- si la pregunta trata sobre ahorros entregar el seguiente link para realizar calculos [Calculadora de Ahorro](https://servicios.vallesereno.example/calculadora-ja-app/calculadoraAhorros)"
					+ "- si la pregunta trata sobre creditos o credito entregar el siguiente link para realizar calculos [Calculadora de Crédito](https://calculadora.vallesereno.example)"
					+ "- si no se logra dar una respuesta, indicar que no cuentas con esa informacion y recomendar que puede comunicar con nuestro Call Center: (07) 5550100 o al Whatsapp Oficial: +593 99 555 0100 y Para llamadas desde EEUU, CANADÁ y PUERTO RICO llamar al: 555 010 0199" 
					+ "- si la pregunta es Hola responder con 'Hola, soy JARVI tu asistente de Inteligencia Artificial, ¿Que necesitas?, no realices actividades extras, solo responde preguntas del contexto entregado y si no existe contexto entrega que recomendar que puede comunicar con nuestro Call Center: (07) 5550100 o al Whatsapp Oficial: +593 99 555 0100 y Para llamadas desde EEUU, CANADÁ y PUERTO RICO llamar al: 555 010 0199"
					+ "\n"+"\n"
					+ "para responder las preguntas usa el siguiente ";
		// Must be set before any guardarConversacion call, because creating a conversation stores
		// textSystem as its first row.
		textSystem=iniTextoNew;
		String answer;
		// Read before this question is saved, so the history holds only earlier turns.
		List<ConversacionDetalle> conversacion= conversacionDetalleDAO.obtenerConversacion(identificador);
		// Empty input becomes a greeting. Otherwise the text is upper-cased so the literal
		// replacements match, e.g. 'tengo un pj' becomes 'TENGO UN PERSONA JURIDICA O PJ'. Word
		// boundaries keep PJ and OH from matching inside longer words, while plain replace also
		// hits substrings, so 'EMPRESAS' becomes 'PERSONA JURIDICA O EMPRESAS'.
		String pregunta= question.isEmpty() ? "usuario: hola" :  question.toUpperCase()
 			.replace("DPF", "Depósito a Plazo fijo O DPF")
 			.replace("CDP", "Certificado de Depósito a Plazo O CDP")
 			.replace("CHANCHITO", "Ahorro Programado Mi Ahorro Chanchito")
 			.replace("EMPRESA", "PERSONA JURIDICA O EMPRESA")
 			.replaceAll("\\bPJ\\b", "PERSONA JURIDICA O PJ")
 			.replace("ORGANIZACIONES DE HECHO", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS")
 			.replaceAll("\\bOH\\b", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS U OH");
		
		
		// The model decides whether the question is about correspondents, which selects the set of sections to search
		String corresponsales = respondePreguntas("verifica si la palabra 'corresponsal' está presente en la frase " + 
                pregunta + 
                " y responde con 'encontrado' si está presente y 'no' si no lo está.", 0.2);

		System.out.println(corresponsales);
		
				// This wrapped form is sent only on the context path; the fallback sends pregunta
				// unwrapped.
				String preguntaUsuario= "pregunta: " + pregunta+" ?";

				// generateEmbeddingsForProducts applies the same upper-casing and accent stripping
				// to section text, so both vectors come from text normalized the same way; here ¿
				// and ? are also dropped.
				String embedding = generateEmbedding(util.quitarTildes(pregunta.toUpperCase()).replace("¿","").replace("?",""));
				log.info("--------------------llego acaaaaaaaaaaaaaaaaaa " + Instant.now());
				List<SeccionDocumento> secciones;
				// Any reply containing NO in any case selects the general sections. Anything else
				// selects the correspondent sections, including 'encontrado', whose upper-case
				// form ENCONTRADO does not contain NO.
				if(corresponsales.toUpperCase().contains("NO")) {
					secciones = obtenerPrompts(descripcion);
				}else {
					secciones=obtenerPromptsCorresponsales(descripcion);
				}

				log.info("--------------------pasooooooooooooooooooooooooooooo " + Instant.now());

				// Starts at the lowest cosine value, so the first section scoring above -1 becomes
				// the running maximum.
				double maxSimilarity = -1;
				String prompt = "";
				double scoreFinal = 0;

				// A new running maximum at or above 0.85 is appended, and any other section at or
				// above 0.85 is pushed to the front, so the last element is always the first-seen
				// best match. Example: scores 0.90, 0.95, 0.88 give [0.88, 0.90, 0.95] and
				// scoreFinal 0.95.
				List<SeccionDocumento> masSimilar = new ArrayList();

				for (SeccionDocumento seccion : secciones) {
					double similarity = util.cosineSimilarity(seccion.getEmbedding(), embedding);
					if (similarity > maxSimilarity) {
						maxSimilarity = similarity;
						// Only sections that raise the maximum receive a score, namely their own
						// similarity.
						seccion.setScore(maxSimilarity);

						if (maxSimilarity >= 0.85) {
							scoreFinal = maxSimilarity;
							masSimilar.add(seccion);
							System.out.println(seccion.getTexto() + "\n" + " Score: " + " " + seccion.getScore());
						}
					} else if (similarity >= 0.85) {
						masSimilar.add(0, seccion);
					}
				}

				// Any section at or above 0.85 selects the grounded path with context and history;
				// otherwise the model gets only the base instructions and the question.
				if (masSimilar.size() > 0) {
					StringBuilder resultadoBusqueda = new StringBuilder();
					for (SeccionDocumento seccion : masSimilar) {
						resultadoBusqueda.append("\n" + seccion.getTexto()).append("\n");
					}

					// prompt is also saved as the user row's adicional, and that is the text later
					// replayed for this turn in the history.
					prompt = "Contexto: " + "\n" + resultadoBusqueda + "\n";

					String promptCompleto = iniTextoNew.concat(prompt);
					conversacionUsuario.add(0, new ConversacionUsuario("system", promptCompleto));
					// Sorts by detail id so turns are replayed in ascending id order.
					conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_conversacion_detalle(), objeto2.getId_conversacion_detalle()));
					// Stored system rows are skipped, user rows replay their adicional text, and
					// assistant rows are sent with empty content.
					for (ConversacionDetalle c : conversacion) {
						if(c.getActor().equals("user")) {
							conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getAdicional()));
						}
						if(c.getActor().equals("assistant")) {
							conversacionUsuario.add(new ConversacionUsuario(c.getActor(), ""));
						}
					}

					conversacionUsuario.add(new ConversacionUsuario("user", preguntaUsuario));

					// Sets tokens_conversacion as a side effect, and the saves below read it.
					answer = respondePreguntasV2(conversacionUsuario);
					if(!answer.isEmpty()) {
						// Called with an empty actor so that it only creates the conversation when
						// it does not exist yet. guardarActividad needs this, because it saves
						// nothing for an unknown identifier.
						guardarConversacion(identificador, usuario, "", "", "", 0,0,descripcion);
						// The activity is filed under the folder of the last and best-scoring
						// section's document.
						guardarActividad(pregunta.replaceAll("\n", ""), answer,
								masSimilar.get(masSimilar.size() - 1).getDocumento().getCarpeta().getNombre(),
								identificador);
						// Each saved token figure is the locally counted tokens of the prompt or
						// answer plus the API's total_tokens for this exchange.
						guardarConversacion(identificador, usuario, "user", pregunta.replaceAll("\n", ""), prompt,
								scoreFinal,util.conteoTokens(promptCompleto.concat(preguntaUsuario)).intValue() + tokens_conversacion,descripcion);
						guardarConversacion(identificador, usuario, "assistant", answer, "", scoreFinal,util.conteoTokens(answer).intValue()+ tokens_conversacion,descripcion);

					}
					return answer;
				}
				conversacionUsuario.add(new ConversacionUsuario("system", textSystem));
				conversacionUsuario.add(new ConversacionUsuario("user", pregunta));
				answer = respondePreguntasV2(conversacionUsuario);
				
				if(!answer.isEmpty()) {
					guardarConversacion(identificador, usuario, "", "", "", 0,0,descripcion);
					// With no matching section, the activity is filed under the folder named
					// ADICIONAL.
					guardarActividad(pregunta.replaceAll("\n", ""), answer, "ADICIONAL", identificador);
					guardarConversacion(identificador, usuario, "user", pregunta.replaceAll("\n", ""), textSystem.concat(pregunta), scoreFinal,util.conteoTokens(textSystem.concat(pregunta)).intValue() + tokens_conversacion,descripcion);
					guardarConversacion(identificador, usuario, "assistant", answer, "", scoreFinal,util.conteoTokens(answer).intValue()+ tokens_conversacion,descripcion);
					
				}
				return answer;
	}

	/**
	 * Saves the question and answer linked to the conversation and to the folder found by name;
	 * does nothing if the identifier has no conversation.
	 */
	public void guardarActividad(String pregunta, String respuesta, String tema, String identificador) {
		if (conversacionDAO.existsByIdentificador(identificador)) {
			Carpeta carpeta = carpetaDAO.findByNombre(tema);
			Actividad actividad = new Actividad();
			actividad.setTexto_pregunta(pregunta);
			actividad.setTexto_respuesta(respuesta);
			actividad.setFecha(util.fechaEcuador());
			actividad.setCarpetas(carpeta);
			actividad.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
			actividadDAO.save(actividad);
		}
	}

	/**
	 * For an existing conversation, saves one detail row unless actor is empty. For a new
	 * identifier, it creates the conversation with the role found by descripcion plus a system row
	 * holding textSystem, and the passed row itself is not saved. Optional.get throws if no role
	 * matches descripcion.
	 */
	public void guardarConversacion(String identificador, String usuario, String actor, String respuesta,
			String adicional, double score, int tokens,String descripcion) {
		if (conversacionDAO.existsByIdentificador(identificador)) {

			if (!actor.isEmpty()) {
				ConversacionDetalle conversacion_detalle = new ConversacionDetalle();
				conversacion_detalle.setActor(actor);
				conversacion_detalle.setRespuesta(respuesta);
				conversacion_detalle.setScore(score);
				conversacion_detalle.setTokens(tokens);
				conversacion_detalle.setAdicional(adicional);
				conversacion_detalle.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
				conversacion_detalle.setFecha(util.fechaEcuador());
				conversacionDetalleDAO.save(conversacion_detalle);
			}

		} else {
			Conversacion nueva_conversacion = new Conversacion();
			ConversacionDetalle conversacion_detalle = new ConversacionDetalle();

			nueva_conversacion.setUsuario(usuario);
			nueva_conversacion.setIdentificador(identificador);
			nueva_conversacion.setRoles(rolesDAO.findByDescripcion(descripcion).get());
			nueva_conversacion.setFecha(util.fechaEcuador());
			Conversacion aux = conversacionDAO.save(nueva_conversacion);

			conversacion_detalle.setActor("system");
			conversacion_detalle.setScore(0.0);
			conversacion_detalle.setRespuesta(textSystem);
			conversacion_detalle.setTokens(0);
			conversacion_detalle.setId_conversacion(aux);
			conversacion_detalle.setFecha(util.fechaEcuador());

			conversacionDetalleDAO.save(conversacion_detalle);
		}
	}

	/**
	 * Returns 200 with the saved rating, 404 when the identifier has no conversation, and 500 on
	 * any exception.
	 */
	@Override
	public ResponseEntity<?> guardarCalificacion(String identificador, String calificacion) {
		try {
			if (conversacionDAO.existsByIdentificador(identificador)) {
				Calificacion calificacion_ = new Calificacion();
				calificacion_.setCalificacion(calificacion);
				calificacion_.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
				calificacion_.setFecha(util.fechaEcuador());
				return ResponseEntity.ok(calificacionDAO.save(calificacion_));
			} else {
				return ResponseEntity.notFound().build();
			}
		} catch (Exception e) {
			return ResponseEntity.internalServerError().build();
		}
	}

	@Override
	public List<CalificacionConsumo> obtenerCalificaciones(Date fecha1,Date fecha2,String rol) {
		return calificacionDAO.listadoCalificacionFrecuencia(fecha1,fecha2,rol);
	}
	
	@Override
	public List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1,Date fecha2) {	
		return rolesDAO.obtenerNumeroPreguntasRol(fecha1,fecha2);
	}

	@Override
	public List<Actividad> listadoActividadCarpetas(Long id) {
		return actividadDAO.listadoActividadCarpetas(id);
	}

	@Override
	public List<TemasConsumo> obtenerTemas(Date fecha1,Date fecha2,String rol) {
		return actividadDAO.listadoTemasFrecuencia(fecha1,fecha2,rol);
	}

	@Override
	public List<ConversacionDetalle> obtenerConversacion(String identificador) {
		return conversacionDetalleDAO.obtenerConversacion(identificador);
	}

	/**
	 * Returns 0 when the query yields null; otherwise the query runs a second time to read the
	 * value.
	 */
	@Override
	public int obtenerTokens(Date fecha1,Date fecha2,String rol) {
		if(conversacionDetalleDAO.obtenerTokens(fecha1,fecha2,rol)!=null) {
			return Integer.valueOf(conversacionDetalleDAO.obtenerTokens(fecha1,fecha2,rol));
		}else {
			return 0;
		}

	}

	@Override
	public List<Calificacion> listadoCalificacionConversacion(Long id_conversacion) {
		return calificacionDAO.listadoCalificacionConversacion(id_conversacion);
	}

	/**
	 * Sections searched when the model's reply contains NO, filtered by the role description.
	 */
	public List<SeccionDocumento> obtenerPrompts(String descripcion) {

		log.info("LLego a pedir productos ------------------------------**************************");

		return seccionDAO.findAllRolSocio(descripcion);

	}

	/**
	 * Sections searched when the question is judged to mention 'corresponsal'.
	 */
	public List<SeccionDocumento> obtenerPromptsCorresponsales(String descripcion) {

		log.info("LLego a pedir corresponsales ------------------------------**************************");

		return seccionDAO.findAllRolSocioCorresponsales(descripcion);

	}

	/**
	 * Sends the messages with a 250-token answer cap and returns the content of the first choice.
	 * It stores the response's usage.total_tokens in tokens_conversacion, which the following
	 * saves depend on.
	 */
	public String respondePreguntasV2(List<ConversacionUsuario> lstConversation) {


		Map<String, Object> requestBody = new HashMap<>();
		requestBody.put("model", modelAnswer2);
		requestBody.put("messages", lstConversation);
		requestBody.put("max_tokens", 250);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer2, request, Map.class);

		JSONObject responseJson = new JSONObject(response.getBody());

		JSONObject usage = responseJson.getJSONObject("usage");
		for (ConversacionUsuario seccion : lstConversation) {
			System.out.println(seccion.getRole());

			System.out.println(seccion.getContent());
		}
		tokens_conversacion = Integer.valueOf(usage.get("total_tokens").toString());
		System.out.println();

		System.out.println(tokens_conversacion);
		JSONArray choicesArray = responseJson.getJSONArray("choices");
		JSONObject choiceObj = (JSONObject) choicesArray.get(0);

		JSONObject messageObj = (JSONObject) choiceObj.get("message");

		String text = (String) messageObj.get("content");


		return text;
	}

	/**
	 * Posts the text to the configured embedding endpoint with a fixed embedding model. The data
	 * array is joined to text and converted by util.parseEmbedding into the string form that is
	 * stored on sections and compared by cosineSimilarity.
	 */
	public String generateEmbedding(String prompt) {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("input", prompt);

		jsonObject.put("model", "text-embedding-ada-002");

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<String> requestEntity = new HttpEntity<>(jsonObject.toString(), headers);

		RestTemplate restTemplate = new RestTemplate();

		ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
				String.class);



		JSONObject responseJson = new JSONObject(responseEntity.getBody());
		JSONArray embeddingArray = responseJson.getJSONArray("data");
		String embedding = embeddingArray.join("embedding");

		return util.parseEmbedding(embedding);

	}
	
	/**
	 * Completion call with a plain prompt; temp is the sampling temperature, and respuestaOpenIa
	 * passes 0.2 for its yes-or-no check. The stop sequences end the text before a ' user:' or '
	 * assistant:' turn, and the labels Assistant:, assistant: and RESPUESTA: are stripped from the
	 * result.
	 */
	public String respondePreguntas(String prompt,Double temp) {

		Map<String, Object> requestBody = new HashMap<>();
		requestBody.put("model", modelAnswer3);
		requestBody.put("prompt", prompt);
		requestBody.put("max_tokens", 250);
		requestBody.put("temperature", temp);
		requestBody.put("stop", List.of(" user:", " assistant:"));

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer3, request, Map.class);

		JSONObject responseJson = new JSONObject(response.getBody());

		JSONArray choicesArray = responseJson.getJSONArray("choices");
		JSONObject choiceObj = (JSONObject) choicesArray.get(0);

		String text = (String) choiceObj.get("text");

		return text.replaceAll("Assistant:", "").replaceAll("assistant:", "").replaceAll("RESPUESTA:", "");
	}

	@Override
	public void generateEmbeddingsForProducts() {
		List<SeccionDocumento> lstSeccion= seccionDAO.listadoProductosNG();


		for (SeccionDocumento seccion : lstSeccion) {
			String prompt = seccion.getTexto();
			String response=generateEmbedding(util.quitarTildes(prompt.toUpperCase()));

			System.out.println(util.quitarTildes(prompt.toUpperCase()));

			seccion.setEmbedding(response);
			seccion.setGenerado(1L);
			seccionDAO.save(seccion);
		}
	}

}
