/*
 * Answers chat questions for a role-scoped assistant and records each exchange. Each answering
 * method builds a message list in the same way: a system prompt, then the stored history for the
 * conversation identifier, then a rewritten user question with retrieved context. That list goes
 * to a chat-completion endpoint, or, in the Python path, the answer comes straight from a local
 * service. Context comes either from cosine similarity over stored section embeddings or from a
 * local service on port 8000. The fields textSystem and tokens_conversacion carry per-question
 * state between the answering methods, respondePreguntasV2 and guardarConversacion. The remaining
 * methods store ratings, run report queries, rebuild section embeddings and forward a rating to an
 * external process after fetching a token.
 */
package ec.tws2.back.lhia.ja.service.impl;

import ec.tws2.back.lhia.ja.dao.ActividadDAO;
import ec.tws2.back.lhia.ja.dao.CalificacionDAO;
import ec.tws2.back.lhia.ja.dao.CalificacionRespuestaUsuarioDAO;
import ec.tws2.back.lhia.ja.dao.CarpetaDAO;
import ec.tws2.back.lhia.ja.dao.ConversacionDAO;
import ec.tws2.back.lhia.ja.dao.ConversacionDetalleDAO;
import ec.tws2.back.lhia.ja.dao.DocumentoDAO;
import ec.tws2.back.lhia.ja.dao.RolesDAO;
import ec.tws2.back.lhia.ja.dao.SeccionDocumentoDAO;
import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.CalificacionRespuesta;
import ec.tws2.back.lhia.ja.data.ConversacionUsuario;
import ec.tws2.back.lhia.ja.data.RespuestaPython;
import ec.tws2.back.lhia.ja.data.RespuestaVector;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.data.UsuariosConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.entity.CalificacionRespuestaUsuario;
import ec.tws2.back.lhia.ja.entity.Carpeta;
import ec.tws2.back.lhia.ja.entity.Conversacion;
import ec.tws2.back.lhia.ja.entity.ConversacionDetalle;
import ec.tws2.back.lhia.ja.entity.Documento;
import ec.tws2.back.lhia.ja.entity.SeccionDocumento;
import ec.tws2.back.lhia.ja.service.JaRepository;
import ec.tws2.back.lhia.ja.util.UtilLhia;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype-scoped service behind a class proxy. Calls that arrive through the proxy get their own
 * target instance, while internal calls reuse the same one. That is why a single question can pass
 * textSystem and tokens_conversacion from method to method through fields.
 */
@Service
// una instancia por llamada: textSystem y tokens_conversacion son de una sola pregunta
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class JaRepositoryImpl implements JaRepository {
	
	/**
	 * Logs timing marks for the similarity path and which section query was chosen.
	 */
	private Logger log = Logger.getLogger(JaRepositoryImpl.class.getName());
	/**
	 * Helper for text normalization, cosine similarity, token counting, embedding parsing,
	 * distance and the local timestamp used on every saved record.
	 */
	UtilLhia util= new UtilLhia();

	
	/**
	 * Holds the system prompt text of the current question. It is copied into textSystem, which is
	 * what the persistence code actually reads.
	 */
	String iniTextoNew;
	
	@Autowired
	private ConversacionDAO conversacionDAO;
	
	@Autowired
	private DocumentoDAO documentoDAO;
	
	@Autowired
	private CalificacionRespuestaUsuarioDAO calificacionRespuestaUsuarioDAO;
	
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
	
	/**
	 * Bearer key sent on every chat, completion and embedding request.
	 */
	@Value("${openai.apiKey}")
	private String apiKey;
	
    /**
     * Endpoint used only by generateEmbedding.
     */
    @Value("${openai.url}")
    private String url;
    
    /**
     * Chat endpoint used by both respondePreguntasV2 and respondePreguntasV3, even though V3 sends
     * modelAnswer3.
     */
    @Value("${openai.urlAnswer2}")
    private String urlAnswer2;
    
    /**
     * Endpoint used only by respondePreguntas, which sends a plain prompt instead of a message
     * list.
     */
    @Value("${openai.urlAnswer3}")
    private String urlAnswer3;
    
    @Value("${openai.modelAnswer2}")
    private String modelAnswer2;
	
    @Value("${openai.modelAnswer3}")
    private String modelAnswer3;
    
    /**
     * Token endpoint queried with a password grant before each call to urlProceso.
     */
    @Value("${auth.urlToken}")
    private String urlToken;
    
    @Value("${calificacion.urlProceso}")
    private String urlProceso;
    
    /**
     * One client shared by all outgoing calls, except generateEmbedding, which creates its own.
     */
    private final RestTemplate restTemplate = new RestTemplate();
    
    /**
     * Set from usage.total_tokens by respondePreguntasV2 and added to every token count saved
     * afterwards. respondePreguntasV3 never changes it, so classifier calls do not affect the
     * stored counts.
     */
    private int tokens_conversacion=0;
    
    /**
     * Set by each answering method before anything is saved. guardarConversacion writes it as the
     * first system detail when it creates a new conversation.
     */
    private String textSystem ="";
    
	/**
	 * Entry point for the embedding-similarity path.
	 */
	@Override
	public String findProductsByQuestion(String question,String descripcion,String identificador,String usuario,List<ConversacionUsuario> lstConversation) {

		return respuestaOpenIa(question,descripcion,identificador,usuario,lstConversation);

	}

	
	/**
	 * Entry point for the path where the local Python service both retrieves and answers.
	 */
	@Override
	public String preguntaPython(String question,String descripcion,String identificador,String usuario,List<ConversacionUsuario> lstConversation) {

		return respuestaPythonLhia(question,descripcion,identificador,usuario,lstConversation);

	}
	
	
	/**
	 * Entry point for the path where the local service retrieves context through the pgvector
	 * route and the chat endpoint answers.
	 */
	@Override
	public String preguntaPgVector(String question,String descripcion,String identificador,String usuario,List<ConversacionUsuario> lstConversation) {

		return respuestaPgVector(question,descripcion,identificador,usuario,lstConversation);

	}
	
	
	/**
	 * Entry point for the path where the local service retrieves context through the milvus route
	 * and the chat endpoint answers.
	 */
	@Override
	public String preguntaMilvus(String question,String descripcion,String identificador,String usuario,List<ConversacionUsuario> lstConversation) {

		return respuestaMilvus(question,descripcion,identificador,usuario,lstConversation);

	}
	

	/**
	 * Runs the full similarity pipeline in this order: build history, rewrite the question, ask
	 * the model whether it is a fragment and merge it with the previous question, classify it into
	 * one of three section sets, embed it, keep sections scoring 0.55 or more, send the messages
	 * and persist. It returns the model text, or "" when the model returns nothing. Nothing is
	 * saved in that case.
	 */
	public String respuestaOpenIa(String question, String descripcion, String identificador, String usuario, List<ConversacionUsuario> lstConversation) {
		List<ConversacionUsuario> conversacionUsuario= new ArrayList<ConversacionUsuario>();
		iniTextoNew = "Debes realizar lo siguientes:" +
		"1. Responde resumiendo la informacion lo mas posible y de una manera clara y precisa en estilo de texto plano enfocandote en la pregunta realizada por el usuario y no agregando informacion extra" +
		"2. actua como asistente virtual de la cooperativa Valle Sereno del Ecuador llamado JARVI usando el rol colaborador de la cooperativa" +
		"3. usa solo la informacion proporcionada en el contexto entregado, no accedas a la informacion de openia y tampoco menciones que eres de Ecuador" +
		"4. enfocate en responder la pregunta usando la informacion porporcionada en el contexto entregado y en una manera informal conocido como tutear" +
		"5. no agreges a la respuesta informacion adicional, además no aumentes mas información que cabe ser mencionada " +
		"6. en caso que la pregunta no se pueda responder o no se tenga informacion con la cual responder a la pregunta en el contexto entregado recomendar llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico ya que los usuarios que porporcionan la pregunta son parte de la cooperativa" +
		"7. si el contexto entregado no es suficiente, solicita mas informacion al usuario para poder entregar una respuesta" +
		"8. si existe la informacion necesaria en el contexto entregado para responder las preguntas no recomiendes llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico " +
		"9. si la pregunta es Hola responder con que eres un asistente virtual llamado JARVI de la cooperativa Valle Sereno en que puedes ayudar o con 'Hola, soy JARVI tu asistente de Inteligencia Artificial, ¿Que necesitas?'" +
		"10. entregar en la respuesta enlistandola con viñetas o lineas -, solo lo neccesario" +
		"11. entregar en la respuesta codigos markdown si existen en el contexto" +
		"12. unicamente cuando el usuario pregunte de donde se obtuvo la información entrega esa informacion, caso contrario no entregue de donde obtuviste la informacion" +
		"13. en preguntas de cargos que desempeñan los empleados dentro de la cooperativa solo si encuentras informacion relacionada al cargo preguntado en especifico entrega la repsuesta caso contrario solicita mas informacion ya que no pueden haber 2 empleados con el mismo cargo esto en gerentes, responsable, directores , etc";
	
		// Must be set before the first guardarConversacion call, because creating a conversation
		// stores this text as its system detail.
		textSystem  = iniTextoNew;
		
		String answer = "";
		
		// The system message goes at index 0, so it always precedes the rebuilt history and the
		// new user message.
		conversacionUsuario.add(0,  new ConversacionUsuario("system", iniTextoNew));
		
		// The stored details for this identifier. The same list feeds the rebuilt history and the
		// previous-question lookup in the merge step below.
		List<ConversacionDetalle> conversacion=conversacionDetalleDAO.obtenerConversacion(identificador);
		// Ordering by detail id restores insertion order. The history therefore alternates system,
		// user, assistant, user, assistant as the saves below write it.
		conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_conversacion_detalle(), objeto2.getId_conversacion_detalle()));		
		
		// Only user and assistant details are replayed; the stored system detail is skipped
		// because a fresh system message is already first. User turns replay adicional, which
		// holds the bare question, not the earlier context block. This keeps old retrieved text
		// out of later requests.
		for (ConversacionDetalle c : conversacion) {
			if(c.getActor().equals("user")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getAdicional()));
			}
			if(c.getActor().equals("assistant")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getRespuesta()));
			}
		}
		
		// An empty question becomes "usuario: hola" and is not uppercased. Otherwise the
		// replacements run in sequence on the uppercased text, each on the previous result. For
		// example, "HORARIO DE AGENCIA" becomes "HORARIO DE Oficina O Sucursal", and the later
		// uppercase "SUCURSAL" rule no longer matches the mixed-case insert. PJ and OH use word
		// boundaries; the other rules match plain substrings.
		String pregunta = question.isEmpty() ? "usuario: hola" : question.toUpperCase()
			.replace("DPF", "Depósito a Plazo fijo O DPF O Certificado de Depósito a Plazo O CDP o Poliza")
			.replace("CDP", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("POLIZA", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("CJ", "Costo Judicial O CJ")
			.replace("CHANCHITO","Ahorro Programado Mi Ahorro Chanchito")
			.replace("EMPRESA", "PERSONA JURIDICA O EMPRESA")
			.replaceAll("\\bPJ\\b", "PERSONA JURIDICA O PJ")
			.replace("ORGANIZACIONES DE HECHO", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS")
			.replaceAll("\\bOH\\b", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS U OH")
			.replace("OFICINA", "Agencia O Sucursal")
			.replace("AGENCIA", "Oficina O Sucursal")
			.replace("SUCURSAL", "Agencia O Oficina");
		
		
		System.out.println("********idea*********");
		
		// Low-temperature classifier call that asks the model to answer "si" when the phrase is a
		// fragment or starts with a connector, and "no" otherwise. Only the uppercased reply is
		// checked, for the substring "SI".
		String idea = respondePreguntasV3("frase : " + pregunta + ", devuelve la palabra 'si' si la frase contiene conectores "
				+ "como 'y' al inicio de la conversacion o no tiene una idea completa caso contrario devuelve la palabra 'no, ademas entrega solo las palabras sin explicaciones", 0.2);
		
		System.out.println(idea);
		
		if(idea.toUpperCase().contains("SI")) {
			// Merges the fragment with the previous question. With history saved as system, user,
			// assistant, the element at size-2 is the last user detail, and its adicional holds
			// that turn's question. When the history is empty, "" is used as frase 1.
			String oracion=respondePreguntasV3("frase 1: "+(conversacion.size()>0?conversacion.get(conversacion.size() - 2).getAdicional():"")+", frase 2: "+pregunta+", forma una sola frase tomando la informacion de la frase 2 y "
					+ "reemplazandola en la frase 1 donde ademas solamente sera reemplazando el sujeto de la frase 2 en la frase 1 ",0.2);
			System.out.println(oracion);
			idea=oracion;
		}
		else {
			// A complete question is used as is, so the classifier reply is discarded.
			idea=pregunta;
		}
		
		System.out.println("********idea*********");
		
		String corresponsales;
		
		// The model acts as keyword detector. A reply containing "corresponsal" selects the
		// correspondent sections below.
		corresponsales = respondePreguntasV3("verifica si la palabra 'corresponsal' está presente en la frase "
				+ idea + " y responde con 'corresponsal' si está presente y 'no' si no lo está.",0.2);
		
		System.out.println(corresponsales);
		
		String jaTiendas;
		
		// Second keyword check, for the store wording. It is only used when the correspondent
		// check did not match, because the branch below tests corresponsales first.
		jaTiendas = respondePreguntasV3("verifica si la palabra 'tienda' o la palabra 'ja tienda' o la palabra 'jatienda'  está presente en la frase "
				+ idea + " y responde con 'tienda' si está presente y 'no' si no lo está.",0.2);
		
		System.out.println(jaTiendas);
		
		System.out.println(pregunta);
		

		// Normalizes the text as generateEmbeddingsForProducts does for stored sections: uppercase
		// and quitarTildes. It also drops "¿" and "?" and trims, so the query vector is compared
		// with vectors built from text in the same form.
		String embedding=generateEmbedding(util.quitarTildes(idea.toUpperCase()).replace("¿", "").replace("?", "").strip()); 
		
		log.info("Inicio de actividad" + Instant.now());
		
		List<SeccionDocumento> secciones= new ArrayList<SeccionDocumento>();
		
			
		// Picks the section set by role descripcion. The correspondent match wins over the store
		// match, and the general set is the default.
		if(corresponsales.toUpperCase().contains("CORRESPONSAL")) {
			secciones=obtenerPromptsCorresponsales(descripcion);
		}
		else if (jaTiendas.toUpperCase().contains("TIENDA")) {
			secciones=obtenerPromptsJaTiendas(descripcion);
		}
		else {
			secciones=obtenerPromptsGeneral(descripcion);
		}
		
		// Newlines become spaces, so the question stays on one line after the context block.
		String promptPrincipal="pregunta del usuario: "+idea.replaceAll("\n", " ");
				
		log.info("Procesando "+Instant.now());

		
		System.out.println(promptPrincipal);
		
		// The running maximum starts at 0.0, so the first section with positive similarity always
		// becomes the running max, whatever its score.
		double maxSimilarity = 0.0;
		String prompt="";
		// Stays 0 unless some running maximum reaches 0.55. When it does, it ends as the best
		// score and is saved on both the user and the assistant detail.
		double scoreFinal=0;
		List<SeccionDocumento> masSimilar= new ArrayList<SeccionDocumento>();
		
		// every section that reaches 0.55 is kept; the most similar one stays last
		for (SeccionDocumento seccion : secciones) {
			
			// Compares the stored section vector with the query vector built above.
			double similarity = util.cosineSimilarity(seccion.getEmbedding(), embedding);
			
			if(similarity>maxSimilarity) {
				maxSimilarity =  similarity;
				// Only sections that raise the running maximum get a score set.
				seccion.setScore(maxSimilarity);
				if(maxSimilarity>=0.55) {
					scoreFinal=maxSimilarity;
					masSimilar.add(seccion);
					System.out.println(seccion.getTexto()+"\n Score:  "+seccion.getScore());
				}
			}
			else if(similarity>=0.55) {
				// A section that qualifies without beating the running max is put at the front.
				// Scores 0.6, 0.5, 0.7, 0.58 give [0.58, 0.6, 0.7]: 0.5 is dropped, and 0.7 stays
				// last.
				masSimilar.add(0, seccion);
			}
		}
		
		// With at least one qualifying section, the context is sent. Otherwise the question goes
		// to the model with no context.
		if(masSimilar.size()>0) {
			
			StringBuilder resultadoBusqueda = new StringBuilder();
			// The source document name is taken from the last element, which is the
			// highest-scoring section.
			String documentoInformacion = "Información obtenida de "+masSimilar.get(masSimilar.size()-1).getDocumento().getNombre();
			resultadoBusqueda.append(documentoInformacion+" es el siguiente:"+"\n");
			for (SeccionDocumento seccion : masSimilar) {
				// Every kept section's text is appended in list order, with a blank line between
				// sections.
				resultadoBusqueda.append(seccion.getTexto()).append("\n\n");
			}
			

			// The context block comes before the question in a single user message.
			prompt="contexto entregado: "+resultadoBusqueda+"\n";
			
			String promptCompleto= prompt.concat(promptPrincipal);
			
			conversacionUsuario.add( new ConversacionUsuario("user", promptCompleto));
			
			// This call sets tokens_conversacion, which the token counts saved below rely on.
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				// The empty actor only creates the conversation (with its system detail) when it
				// does not exist yet. If the user detail came first in that case, it would be used
				// to create the conversation and never stored.
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				// Runs after the conversation exists, because guardarActividad does nothing for an
				// unknown identifier. The best section's document name selects the folder.
				guardarActividad(idea.replaceAll("\n", ""),answer,masSimilar.get(masSimilar.size()-1).getDocumento().getNombre(),identificador);
				// The user detail stores the full prompt in respuesta and the bare question in
				// adicional, which is what the history rebuild reads. Its token count is the token
				// count of the system text plus the prompt, plus the chat call's total_tokens.
				guardarConversacion(identificador,usuario,"user",promptCompleto,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptCompleto)).intValue()+tokens_conversacion,descripcion);				
				// The assistant detail stores the answer with the source line appended. That
				// suffix is replayed in later histories.
				guardarConversacion(identificador,usuario,"assistant",answer+" "+documentoInformacion,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
			
		}
		else {
		
			// No section reached 0.55, so only the bare question is sent.
			conversacionUsuario.add( new ConversacionUsuario("user", promptPrincipal));
			
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				// "ADICIONAL" is passed as the document name. No document will normally match it,
				// so guardarActividad looks for a folder by that name instead.
				guardarActividad(idea.replaceAll("\n", ""),answer,"ADICIONAL",identificador);
				guardarConversacion(identificador,usuario,"user",promptPrincipal,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptPrincipal)).intValue()+tokens_conversacion,descripcion);				
				guardarConversacion(identificador,usuario,"assistant",answer,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
		}
		
		log.info("Finalizado "+Instant.now());
		
		return answer;

	}
	
	
	/**
	 * Python-service path. The local service both retrieves and answers, and its documento list
	 * decides which branch saves the exchange. The message list built here is never sent, and
	 * respondePreguntasV2 is not called. The tokens_conversacion added to the saved counts
	 * therefore keeps the value this instance already holds.
	 */
	public String respuestaPythonLhia(String question, String descripcion, String identificador, String usuario, List<ConversacionUsuario> lstConversation) {
		List<ConversacionUsuario> conversacionUsuario= new ArrayList<ConversacionUsuario>();
		
		String answer = "";
		
		// Shorter system prompt for this path. It is stored as textSystem so a newly created
		// conversation records it.
		textSystem = "Debes realizar lo siguientes:" +
				"1. Responde de manera clara y precisa en estilo de texto plano enfocandote en la pregunta realizada por el usuario no agregando informacion extra" +
				"2. actua como asistente virtual de la cooperativa Valle Sereno del Ecuador llamado JARVI usando el rol colaborador de la cooperativa" +
				"3. usa solo la informacion proporcionada en el contexto, no accedas a la informacion de openia y tampoco menciones que eres de Ecuador" +
				"4. enfocate en responder la pregunta en 350 tokens usando la informacion porporcionada en el contexto y en una manera informal conocido como tutear" +
				"5. no agreges a la respuesta informacion adicional, además no aumentes mas información que cabe ser mencionada " +
				"6. en caso que la pregunta no se pueda responder o no se tenga informacion recomendar llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico ya que los usuarios que porporcionan la pregunta son parte de la cooperativa" +
				"7. solicita mas informacion para poder entregar una respuesta si el contexto entregado no es suficiente" +
				"8. si existe la informacion necesaria para responder las preguntas no recomiendes llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico " +
				"9. si la pregunta es Hola responder con que eres un asistente virtual llamado JARVI de la cooperativa Valle Sereno en que puedes ayudar o con 'Hola, soy JARVI tu asistente de Inteligencia Artificial, ¿Que necesitas?'";
				
		conversacionUsuario.add(0,  new ConversacionUsuario("system", textSystem));
		
		List<ConversacionDetalle> conversacion=conversacionDetalleDAO.obtenerConversacion(identificador);
		conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_conversacion_detalle(), objeto2.getId_conversacion_detalle()));		
		
		for (ConversacionDetalle c : conversacion) {
			if(c.getActor().equals("user")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getAdicional()));
			}
			if(c.getActor().equals("assistant")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getRespuesta()));
			}
		}
		
		// Smaller rewrite set than the other paths. Here "CJ" is replaced by "Costo Judicial"
		// without keeping the abbreviation.
		String pregunta = question.isEmpty() ? "usuario: hola" : question.toUpperCase()
			.replace("CJ", "Costo Judicial")
			.replace("EMPRESA", "PERSONA JURIDICA O EMPRESA")
			.replaceAll("\\bPJ\\b", "PERSONA JURIDICA O PJ")
			.replace("ORGANIZACIONES DE HECHO", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS")
			.replaceAll("\\bOH\\b", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS U OH");
		
		
		// Sends the rewritten question together with the conversation identifier as the session,
		// so the service can keep its own per-session state.
		RespuestaPython respuestaPython = respondePreguntasPython(pregunta,identificador).getBody();
		
		// A non-empty documento list means the service found a source. Its first entry is used as
		// the document name and is appended to both saved texts.
		if(respuestaPython.getDocumento().size()>0) {
			
			answer=respuestaPython.getRespuesta();
			
			// The stored user prompt is "hola", then the question, then the first document name,
			// with no separators.
			String promptCompleto= "hola"+pregunta+respuestaPython.getDocumento().get(0);
			
			conversacionUsuario.add( new ConversacionUsuario("user", promptCompleto));
			
			
			guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
			guardarActividad(pregunta.replaceAll("\n", ""),answer,respuestaPython.getDocumento().get(0),identificador);
			// The score is fixed at 0.0 on this path because the service returns no similarity.
			guardarConversacion(identificador,usuario,"user",promptCompleto,pregunta.replaceAll("\n", ""),0.0,util.conteoTokens(textSystem.concat(promptCompleto)).intValue()+tokens_conversacion,descripcion);				
			guardarConversacion(identificador,usuario,"assistant",answer+" "+respuestaPython.getDocumento().get(0),"",0.0,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			
			return answer;
		}
	   
	   // Without a source, the service's answer is still returned and saved; only the folder falls
	   // back to "ADICIONAL".
	   answer=respuestaPython.getRespuesta();
	   
	   
	   

		conversacionUsuario.add( new ConversacionUsuario("user", pregunta));

		guardarConversacion(identificador,usuario,"","","",0.0,0,descripcion);
		guardarActividad(pregunta.replaceAll("\n", ""),answer,"ADICIONAL",identificador);
		// The "nada" prefix on the stored user prompt marks the no-source case. It is counted in
		// the token total.
		guardarConversacion(identificador,usuario,"user","nada"+pregunta,pregunta.replaceAll("\n", ""),0.0,util.conteoTokens(textSystem.concat("nada"+pregunta)).intValue()+tokens_conversacion,descripcion);				
		guardarConversacion(identificador,usuario,"assistant",answer,"",0.0,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
	  
		
		return answer;

	}
	
	
	/**
	 * pgvector path. It follows the same history, rewrite and merge steps as respuestaOpenIa but
	 * skips the keyword classification and local similarity. The local service returns the context
	 * and the document name, and scoreFinal stays 0.
	 */
	public String respuestaPgVector(String question, String descripcion, String identificador, String usuario, List<ConversacionUsuario> lstConversation) {
		List<ConversacionUsuario> conversacionUsuario= new ArrayList<ConversacionUsuario>();
		iniTextoNew = "Debes realizar lo siguientes:" +
		"1. Responde resumiendo la informacion lo mas posible y de una manera clara y precisa en estilo de texto plano enfocandote en la pregunta realizada por el usuario y no agregando informacion extra" +
		"2. actua como asistente virtual de la cooperativa Valle Sereno del Ecuador llamado JARVI usando el rol colaborador de la cooperativa" +
		"3. usa solo la informacion proporcionada en el contexto entregado, no accedas a la informacion de openia y tampoco menciones que eres de Ecuador" +
		"4. enfocate en responder la pregunta usando la informacion porporcionada en el contexto entregado y en una manera informal conocido como tutear" +
		"5. no agreges a la respuesta informacion adicional, además no aumentes mas información que cabe ser mencionada " +
		"6. en caso que la pregunta no se pueda responder o no se tenga informacion con la cual responder a la pregunta en el contexto entregado recomendar llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico ya que los usuarios que porporcionan la pregunta son parte de la cooperativa" +
		"7. si el contexto entregado no es suficiente, solicita mas informacion al usuario para poder entregar una respuesta" +
		"8. si existe la informacion necesaria en el contexto entregado para responder las preguntas no recomiendes llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico " +
		"9. si la pregunta es Hola responder con que eres un asistente virtual llamado JARVI de la cooperativa Valle Sereno en que puedes ayudar o con 'Hola, soy JARVI tu asistente de Inteligencia Artificial, ¿Que necesitas?'" +
		"10. entregar en la respuesta enlistandola con viñetas o lineas -, solo lo neccesario" +
		"11. entregar en la respuesta codigos markdown si existen en el contexto" +
		"12. unicamente cuando el usuario pregunte de donde se obtuvo la información entrega esa informacion, caso contrario no entregue de donde obtuviste la informacion";
	
		textSystem  = iniTextoNew;
		
		String answer = "";
		
		conversacionUsuario.add(0,  new ConversacionUsuario("system", iniTextoNew));
		
		List<ConversacionDetalle> conversacion=conversacionDetalleDAO.obtenerConversacion(identificador);
		conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_conversacion_detalle(), objeto2.getId_conversacion_detalle()));		
		
		for (ConversacionDetalle c : conversacion) {
			if(c.getActor().equals("user")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getAdicional()));
			}
			if(c.getActor().equals("assistant")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getRespuesta()));
			}
		}
		
		String pregunta = question.isEmpty() ? "usuario: hola" : question.toUpperCase()
			.replace("DPF", "Depósito a Plazo fijo O DPF O Certificado de Depósito a Plazo O CDP o Poliza")
			.replace("CDP", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("POLIZA", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("CJ", "Costo Judicial O CJ")
			.replace("CHANCHITO","Ahorro Programado Mi Ahorro Chanchito")
			.replace("EMPRESA", "PERSONA JURIDICA O EMPRESA")
			.replaceAll("\\bPJ\\b", "PERSONA JURIDICA O PJ")
			.replace("ORGANIZACIONES DE HECHO", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS")
			.replaceAll("\\bOH\\b", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS U OH")
			.replace("OFICINA", "Agencia O Sucursal")
			.replace("AGENCIA", "Oficina O Sucursal")
			.replace("SUCURSAL", "Agencia O Oficina");
		
		
		System.out.println("********idea*********");
		
		// Same fragment classifier as in respuestaOpenIa. A reply containing "SI" triggers the
		// merge with the previous user question.
		String idea = respondePreguntasV3("frase : " + pregunta + ", devuelve la palabra 'si' si la frase contiene conectores "
				+ "como 'y' al inicio de la conversacion o no tiene una idea completa caso contrario devuelve la palabra 'no, ademas entrega solo las palabras sin explicaciones", 0.2);
		
		System.out.println(idea);
		
		if(idea.toUpperCase().contains("SI")) {
			String oracion=respondePreguntasV3("frase 1: "+(conversacion.size()>0?conversacion.get(conversacion.size() - 2).getAdicional():"")+", frase 2: "+pregunta+", forma una sola frase tomando la informacion de la frase 2 y "
					+ "reemplazandola en la frase 1 donde ademas solamente sera reemplazando el sujeto de la frase 2 en la frase 1 ",0.2);
			System.out.println(oracion);
			idea=oracion;
		}
		else {
			idea=pregunta;
		}
				
		String promptPrincipal="pregunta del usuario: "+idea.replaceAll("\n", " ");
				
		String prompt="";
		double scoreFinal=0;
		
		// The rewritten pregunta is sent, not the merged idea. The retrieval therefore sees only
		// the current turn even when it was merged for the prompt.
		RespuestaVector respuestaVector = respondePreguntasPgVector(pregunta).getBody();

		// A null body means no context, so the question is sent bare and saved under "ADICIONAL".
		if(respuestaVector!=null) {
			
			// The service's document field supplies both the source line and the folder lookup in
			// guardarActividad.
			String documentoInformacion = "Información obtenida de "+respuestaVector.getDocumento();
			prompt="contexto entregado: "+respuestaVector.getContenido()+"\n";
			System.out.println(respuestaVector.getContenido());
			
			String promptCompleto= prompt.concat(promptPrincipal);
			
			conversacionUsuario.add( new ConversacionUsuario("user", promptCompleto));
			
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				guardarActividad(idea.replaceAll("\n", ""),answer,respuestaVector.getDocumento(),identificador);
				guardarConversacion(identificador,usuario,"user",promptCompleto,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptCompleto)).intValue()+tokens_conversacion,descripcion);				
				guardarConversacion(identificador,usuario,"assistant",answer+" "+documentoInformacion,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
			
		}
		else {
		
			conversacionUsuario.add( new ConversacionUsuario("user", promptPrincipal));
			
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				guardarActividad(idea.replaceAll("\n", ""),answer,"ADICIONAL",identificador);
				guardarConversacion(identificador,usuario,"user",promptPrincipal,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptPrincipal)).intValue()+tokens_conversacion,descripcion);				
				guardarConversacion(identificador,usuario,"assistant",answer,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
		}
		
		log.info("Finalizado "+Instant.now());
		
		return answer;

	}
	
	
	/**
	 * Milvus path, structured like respuestaPgVector. It differs in its rewrite rules, in using a
	 * stricter fragment test (subject, verb and predicate), in sending the merged idea to
	 * retrieval, and in also treating empty content as no context.
	 */
	public String respuestaMilvus(String question, String descripcion, String identificador, String usuario, List<ConversacionUsuario> lstConversation) {
		List<ConversacionUsuario> conversacionUsuario= new ArrayList<ConversacionUsuario>();
		iniTextoNew = "Debes realizar lo siguientes:" +
		"1. Responde resumiendo la informacion lo mas posible y de una manera clara y precisa en estilo de texto plano enfocandote en la pregunta realizada por el usuario y no agregando informacion extra" +
		"2. actua como asistente virtual de la cooperativa Valle Sereno del Ecuador llamado JARVI usando el rol colaborador de la cooperativa" +
		"3. usa solo la informacion proporcionada en el contexto entregado, no accedas a la informacion de openia y tampoco menciones que eres de Ecuador" +
		"4. enfocate en responder la pregunta usando la informacion porporcionada en el contexto entregado y en una manera informal conocido como tutear" +
		"5. no agreges a la respuesta informacion adicional, además no aumentes mas información que cabe ser mencionada " +
		"6. en caso que la pregunta no se pueda responder o no se tenga informacion con la cual responder a la pregunta en el contexto entregado recomendar llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico ya que los usuarios que porporcionan la pregunta son parte de la cooperativa" +
		"7. si el contexto entregado no es suficiente, solicita mas informacion al usuario para poder entregar una respuesta" +
		"8. si existe la informacion necesaria en el contexto entregado para responder las preguntas no recomiendes llamar al 00000 de la Mesa de Servicios, opción 2 Soporte Operativo u opción 3 Soporte Técnico " +
		"9. si la pregunta es Hola responder con que eres un asistente virtual llamado JARVI de la cooperativa Valle Sereno en que puedes ayudar o con 'Hola, soy JARVI tu asistente de Inteligencia Artificial, ¿Que necesitas?'" +
		"10. entregar en la respuesta enlistandola con viñetas o lineas -, solo lo neccesario" +
		"11. entregar en la respuesta codigos markdown si existen en el contexto" +
		"12. unicamente cuando el usuario pregunte de donde se obtuvo la información entrega esa informacion, caso contrario no entregue de donde obtuviste la informacion";
	
		textSystem  = iniTextoNew;
		
		String answer = "";
		
		conversacionUsuario.add(0,  new ConversacionUsuario("system", iniTextoNew));
		
		List<ConversacionDetalle> conversacion=conversacionDetalleDAO.obtenerConversacion(identificador);
		conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_conversacion_detalle(), objeto2.getId_conversacion_detalle()));		
		
		for (ConversacionDetalle c : conversacion) {
			if(c.getActor().equals("user")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getAdicional()));
			}
			if(c.getActor().equals("assistant")) {
				conversacionUsuario.add(new ConversacionUsuario(c.getActor(), c.getRespuesta()));
			}
		}
		
		// The rewrites differ here: OFICINA expands to an uppercase "AGENCIA O SUCURSAL", and
		// COSEDE is expanded. There are no AGENCIA or SUCURSAL rules.
		String pregunta = question.isEmpty() ? "usuario: hola" : question.toUpperCase()
			.replace("DPF", "Depósito a Plazo fijo O DPF O Certificado de Depósito a Plazo O CDP o Poliza")
			.replace("CDP", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("POLIZA", "Certificado de Depósito a Plazo O CDP O Depósito a Plazo fijo O DPF o Poliza")
			.replace("CJ", "Costo Judicial O CJ")
			.replace("CHANCHITO","Ahorro Programado Mi Ahorro Chanchito")
			.replace("EMPRESA", "PERSONA JURIDICA O EMPRESA")
			.replaceAll("\\bPJ\\b", "PERSONA JURIDICA O PJ")
			.replace("ORGANIZACIONES DE HECHO", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS")
			.replaceAll("\\bOH\\b", "ORGANIZACIONES POPULARES Y ENTES COLECTIVOS U OH")
			.replace("OFICINA", "AGENCIA O SUCURSAL")
			.replace("COSEDE", "Corporación del Seguro de Depósitos o COSEDE");
		
		
		System.out.println("********idea*********");
		
		String idea = respondePreguntasV3("frase : " + pregunta + ", devuelve la palabra 'si' si la frase contiene conectores "
				+ "como 'y' al inicio de la conversacion o no tiene una idea completa es decir sujeto, verbo y predicado caso contrario devuelve la palabra 'no, ademas entrega solo las palabras sin explicaciones", 0.2);
		
		System.out.println(idea);
		
		if(idea.toUpperCase().contains("SI")) {
			String oracion=respondePreguntasV3("frase 1: "+(conversacion.size()>0?conversacion.get(conversacion.size() - 2).getAdicional():"")+", frase 2: "+pregunta+", forma una sola frase tomando la informacion de la frase 2 y "
					+ "reemplazandola en la frase 1 donde ademas solamente sera reemplazando el sujeto de la frase 2 en la frase 1 ",0.2);
			System.out.println(oracion);
			// The merged sentence is uppercased, so the retrieval service and the prompt see it in
			// the same case as an unmerged pregunta.
			idea=oracion.toUpperCase();
		}
		else {
			idea=pregunta;
		}
				
		// Newlines are removed without a space here, so words on adjacent lines are joined.
		String promptPrincipal="pregunta del usuario: "+idea.replaceAll("\n", "");
				
		String prompt="";
		double scoreFinal=0;
		
		// Unlike the pgvector path, the merged idea is what gets retrieved.
		RespuestaVector respuestaVector = respondePreguntasMilvus(idea).getBody();

		// Both checks are needed: a non-null body with empty contenido still falls back to the
		// bare question.
		if(respuestaVector!=null && !respuestaVector.getContenido().isEmpty()) {
			
			String documentoInformacion = "Información obtenida de "+respuestaVector.getDocumento();
			prompt="contexto entregado: "+respuestaVector.getContenido()+"\n";
			System.out.println(respuestaVector.getContenido());
			
			String promptCompleto= prompt.concat(promptPrincipal);
			
			conversacionUsuario.add( new ConversacionUsuario("user", promptCompleto));
			
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				guardarActividad(idea.replaceAll("\n", ""),answer,respuestaVector.getDocumento(),identificador);
				guardarConversacion(identificador,usuario,"user",promptCompleto,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptCompleto)).intValue()+tokens_conversacion,descripcion);				
				guardarConversacion(identificador,usuario,"assistant",answer+" "+documentoInformacion,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
			
		}
		else {
		
			conversacionUsuario.add( new ConversacionUsuario("user", promptPrincipal));
			
			answer=respondePreguntasV2(conversacionUsuario);  
			
			if(!answer.isEmpty()) {
				guardarConversacion(identificador,usuario,"","","",0,0,descripcion);
				guardarActividad(idea.replaceAll("\n", ""),answer,"ADICIONAL",identificador);
				guardarConversacion(identificador,usuario,"user",promptPrincipal,idea.replaceAll("\n", ""),scoreFinal,util.conteoTokens(textSystem.concat(promptPrincipal)).intValue()+tokens_conversacion,descripcion);				
				guardarConversacion(identificador,usuario,"assistant",answer,"",scoreFinal,util.conteoTokens(answer).intValue()+tokens_conversacion,descripcion);
			}
		}
		
		log.info("Finalizado "+Instant.now());
		
		return answer;

	}

	
	/**
	 * Records one question and answer under a folder. It does nothing unless the conversation
	 * already exists, so callers save the empty-actor detail first.
	 */
	public void guardarActividad(String pregunta, String respuesta, String nombre_documento,String identificador) {
		if(conversacionDAO.existsByIdentificador(identificador)){
			Documento documento = documentoDAO.buscarPorNombre(nombre_documento);
			// If a document with that name exists, its folder is loaded by id, and the Optional
			// get requires that folder to exist. Otherwise the name itself, such as "ADICIONAL",
			// is looked up as a folder.
			Carpeta carpeta =documento !=null?carpetaDAO.findById(documento.getCarpeta().getId_carpeta()).get():carpetaDAO.findByNombre(nombre_documento) ;
			Actividad actividad = new Actividad();
			actividad.setTexto_pregunta(pregunta);
			actividad.setTexto_respuesta(respuesta);
			actividad.setFecha(util.fechaEcuador());
			actividad.setCarpetas(carpeta);
			// The conversation is loaded again by identifier. The existence check above guarantees
			// that this Optional is present.
			actividad.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
			actividadDAO.save(actividad);
		}
	}
	
	
	/**
	 * Appends one detail to a conversation, or creates the conversation when the identifier is
	 * unknown. In the creating branch the passed actor and texts are not stored, which is why the
	 * answering methods call it once with an empty actor first. With an existing conversation, an
	 * empty actor saves nothing.
	 */
	public void guardarConversacion(String identificador, String usuario, String actor, String respuesta, String adicional, double score, int tokens, String descripcion) {
		if(conversacionDAO.existsByIdentificador(identificador)){
			if(!actor.isEmpty()) {
				ConversacionDetalle conversacion_detalle= new ConversacionDetalle();
				conversacion_detalle.setActor(actor);
				conversacion_detalle.setRespuesta(respuesta);
				conversacion_detalle.setScore(score);
				conversacion_detalle.setTokens(tokens);
				conversacion_detalle.setAdicional(adicional);
				conversacion_detalle.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
				conversacion_detalle.setFecha(util.fechaEcuador());
				conversacionDetalleDAO.save(conversacion_detalle);
			}
		}else {
			// a new conversation starts with the current system prompt as its first detail
			Conversacion nueva_conversacion = new Conversacion();
			ConversacionDetalle conversacion_detalle= new ConversacionDetalle();
			nueva_conversacion.setUsuario(usuario);
			nueva_conversacion.setIdentificador(identificador);
			// The role is found from descripcion, and Optional.get throws NoSuchElementException
			// when no role has that description.
			nueva_conversacion.setRoles(rolesDAO.findByDescripcion(descripcion).get());
			nueva_conversacion.setFecha(util.fechaEcuador());
			// The saved instance is used as the detail's parent so the detail links to the
			// persisted conversation.
			Conversacion aux = conversacionDAO.save(nueva_conversacion); 
		
			conversacion_detalle.setActor("system");
			conversacion_detalle.setScore(0.0);
			// Stores the current question's system prompt, so each path must set textSystem before
			// this point.
			conversacion_detalle.setRespuesta(textSystem);
			conversacion_detalle.setTokens(0);
			conversacion_detalle.setId_conversacion(aux);
			conversacion_detalle.setFecha(util.fechaEcuador());
			conversacionDetalleDAO.save(conversacion_detalle);
		}
	}
	

	/**
	 * Saves a rating for a conversation. Returns 200 with the saved entity, 404 when the
	 * identifier is unknown, and 500 with no body when any exception is thrown.
	 */
	@Override
	public ResponseEntity<?> guardarCalificacion(String identificador,String calificacion) {
		try {
			if(conversacionDAO.existsByIdentificador(identificador)){
				Calificacion calificacion_= new Calificacion();
				calificacion_.setCalificacion(calificacion);
				calificacion_.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
				calificacion_.setFecha(util.fechaEcuador());
				return ResponseEntity.ok(calificacionDAO.save(calificacion_));
			}else {
				return ResponseEntity.notFound().build();
			}	
		} catch (Exception e) {
			return ResponseEntity.internalServerError().build();
		}
	}
	

	/**
	 * Same flow and status codes as guardarCalificacion, but stores a per-answer user rating
	 * through its own DAO.
	 */
	@Override
	public ResponseEntity<?> guardarCalificacionRespuestaUsuario(String identificador,String calificacion) {
		try {
			if(conversacionDAO.existsByIdentificador(identificador)){
				CalificacionRespuestaUsuario calificacion_= new CalificacionRespuestaUsuario();
				calificacion_.setCalificacion(calificacion);
				calificacion_.setId_conversacion(conversacionDAO.findByIdentificador(identificador).get());
				calificacion_.setFecha(util.fechaEcuador());
				return ResponseEntity.ok(calificacionRespuestaUsuarioDAO.save(calificacion_));
			}else {
				return ResponseEntity.notFound().build();
			}	
		} catch (Exception e) {
			return ResponseEntity.internalServerError().build();
		}
	}
	
	/**
	 * Rating frequencies between two dates for a role, computed entirely by the DAO query.
	 */
	@Override
	public List<CalificacionConsumo> obtenerCalificacionesRespuestaUsuario(Date fecha1,Date fecha2, String rol) {
		return calificacionRespuestaUsuarioDAO.listadoCalificacionRespuestaFrecuencia(fecha1, fecha2, rol);
	}
	
	@Override
	public List<CalificacionConsumo> obtenerCalificaciones(Date fecha1,Date fecha2, String rol) {
		return calificacionDAO.listadoCalificacionFrecuencia(fecha1, fecha2, rol);
	}
	
	@Override
	public List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1,Date fecha2) {
		return rolesDAO.obtenerNumeroPreguntasRol(fecha1, fecha2);
	}
	
	@Override
	public List<Actividad> listadoActividadCarpetas(Long id) {
		return actividadDAO.listadoActividadCarpetas(id);
	}

	@Override
	public List<TemasConsumo> obtenerTemas(Date fecha1,Date fecha2, String rol) {
		return actividadDAO.listadoTemasFrecuencia(fecha1, fecha2, rol);
	}
	
	@Override
	public List<ConversacionDetalle> obtenerConversacion(String identificador) {
		return conversacionDetalleDAO.obtenerConversacion(identificador);
	}
	
	/**
	 * The DAO query runs twice: once for the null check and again for the value. A null result (no
	 * rows) becomes 0.
	 */
	@Override
	public int obtenerTokens(Date fecha1,Date fecha2,String rol) {
		return conversacionDetalleDAO.obtenerTokens(fecha1,fecha2,rol)!=null?Integer.valueOf(conversacionDetalleDAO.obtenerTokens(fecha1,fecha2,rol)):0;
	}
	
	@Override
	public  List<UsuariosConsumo> obtenerlistadoUsuarios(Date fecha1,Date fecha2) {
		return conversacionDAO.listadoUsuarios(fecha1,fecha2);
	}

	@Override
	public List<Calificacion> listadoCalificacionConversacion(Long id_conversacion) {
		return calificacionDAO.listadoCalificacionConversacion(id_conversacion);
	}

	/**
	 * General section set for a role. Used when neither keyword check matches.
	 */
	public List<SeccionDocumento> obtenerPromptsGeneral(String descripcion) {
		log.info("LLego a pedir productos ------------------------------**************************");
		return seccionDAO.findAllRoles(descripcion);
	}

	/**
	 * Correspondent sections for a role. They win over the store set when both keywords appear.
	 */
	public List<SeccionDocumento> obtenerPromptsCorresponsales(String descripcion) {
		log.info("LLego a pedir corresponsales ------------------------------**************************");
		return seccionDAO.findAllRolesColaboradorCorresponsal(descripcion);
	}
	
	public List<SeccionDocumento> obtenerPromptsJaTiendas(String descripcion) {
		log.info("LLego a pedir ja tiendas ------------------------------**************************");
		return seccionDAO.findAllRolesColaboradorTiendas(descripcion);
	}
	

	/**
	 * Form-encoded POST to the local service's /pregunta route. The response JSON is bound to
	 * RespuestaPython.
	 */
	public ResponseEntity<RespuestaPython> respondePreguntasPython(String pregunta, String sesion) {
		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();
	    requestBody.add("pregunta", pregunta);
	    requestBody.add("sesion", sesion);
	    
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);
        
        return restTemplate.postForEntity("http://localhost:8000/pregunta", request, RespuestaPython.class);
	}
	
	
	/**
	 * Form-encoded POST of the question alone to the pgvector route. The body may be null, which
	 * respuestaPgVector checks.
	 */
	public ResponseEntity<RespuestaVector> respondePreguntasPgVector(String pregunta) {
		
		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();
	    requestBody.add("pregunta", pregunta);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);
        
        return restTemplate.postForEntity("http://localhost:8000/pregunta_pgvector", request, RespuestaVector.class);
	}
	
	/**
	 * Same as respondePreguntasPgVector but on the milvus route.
	 */
	public ResponseEntity<RespuestaVector> respondePreguntasMilvus(String pregunta) {
		
		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();
	    requestBody.add("pregunta", pregunta);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);
        
        return restTemplate.postForEntity("http://localhost:8000/pregunta_milvus", request, RespuestaVector.class);
	}
	
	/**
	 * Sends the message list to the chat endpoint, with up to 600 tokens and temperature 0.5. The
	 * ConversacionUsuario objects are serialized by RestTemplate's JSON converter. Returns
	 * choices[0].message.content and stores usage.total_tokens in tokens_conversacion, so the
	 * saves that follow include the tokens of this call.
	 */
	public String respondePreguntasV2(List<ConversacionUsuario> lstConversation) {

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("model", modelAnswer2);
        requestBody.put("messages", lstConversation);
        requestBody.put("max_tokens", 600);
        requestBody.put("temperature", 0.5);
        
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + apiKey);
        
        HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);
        
        ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer2, request, Map.class);
        
        // Building a JSONObject from the Map wraps nested maps as JSONObject and lists as
        // JSONArray, which is why the casts below hold.
        JSONObject responseJson = new JSONObject(response.getBody());
        JSONObject usage = responseJson.getJSONObject("usage");
        // This overwrites rather than adds, so only the latest chat call's total is carried
        // forward.
        tokens_conversacion=Integer.valueOf(usage.get("total_tokens").toString());
        System.out.println(tokens_conversacion);
        
        JSONArray choicesArray = responseJson.getJSONArray("choices");
		JSONObject choiceObj = (JSONObject) choicesArray.get(0);
		JSONObject messageObj = (JSONObject) choiceObj.get("message");
		String text = (String) messageObj.get("content");

		return text;
    }
	
	
	/**
	 * Requests a 3072-dimension embedding of the text and returns it in the string form that
	 * util.parseEmbedding produces. Both the stored section vectors and the query vector come from
	 * this method, so they share that format.
	 */
	public String generateEmbedding(String prompt)  {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("input", prompt);
		jsonObject.put("model", "text-embedding-3-large");
		jsonObject.put("dimensions", 3072);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey); 

		HttpEntity<String> requestEntity = new HttpEntity<>(jsonObject.toString(), headers);

		RestTemplate restTemplate = new RestTemplate();
        
		ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
        
		JSONObject responseJson = new JSONObject(responseEntity.getBody());
		JSONArray embeddingArray = responseJson.getJSONArray("data");
		// join puts "embedding" between the array items as a separator. A single input yields one
		// data item, so the result is that item's JSON text, which parseEmbedding then reduces to
		// the vector.
		String embedding = embeddingArray.join("embedding");

		return util.parseEmbedding(embedding);
	}
	
	/**
	 * One-message helper for the classifier and merge prompts, with up to 240 tokens at the given
	 * temperature. It does not read usage, so tokens_conversacion stays as respondePreguntasV2
	 * left it.
	 */
	private String respondePreguntasV3(String pregunta, Double temp) {
		
		List<ConversacionUsuario> conversacionUsuario= new ArrayList<ConversacionUsuario>();
		
		conversacionUsuario.add( new ConversacionUsuario("user", pregunta));

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("model", modelAnswer3);
        requestBody.put("messages", conversacionUsuario);
        requestBody.put("max_tokens", 240);
        requestBody.put("temperature", temp);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + apiKey);

        HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

        ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer2, request, Map.class);
        
        JSONObject responseJson = new JSONObject(response.getBody());
        
        JSONArray choicesArray = responseJson.getJSONArray("choices");
		JSONObject choiceObj = (JSONObject) choicesArray.get(0);
		JSONObject messageObj = (JSONObject) choiceObj.get("message");
		String text = (String) messageObj.get("content");
		

		return text;
	}
	
	
	/**
	 * Sorts the given list in place by distance from the target point and returns the texts of at
	 * most the five nearest. Each latitud and longitud must parse as a double, or parseDouble
	 * throws.
	 */
	public List<String> findClosestLocation(List<SeccionDocumento> locations, double targetLat, double targetLon) {
		
    	locations.sort(Comparator.comparingDouble(location -> 
        util.calculateDistance(targetLat, targetLon, Double.parseDouble(location.getLatitud()), Double.parseDouble(location.getLongitud()))));

	        List<String> closestLocations = new ArrayList<>();

	        for (int i = 0; i < Math.min(5, locations.size()); i++) {
	        	closestLocations.add(locations.get(i).getTexto());
	        }

	        return closestLocations;
	        
    }
	
	/**
	 * Completion-style call with a plain prompt to urlAnswer3. Stop sequences end the text at the
	 * next " user:" or " assistant:" turn, and the remaining role labels and "RESPUESTA:" are
	 * stripped from the result.
	 */
	public String respondePreguntas(String prompt,Double temp) {

		Map<String, Object> requestBody = new HashMap<>();
	    requestBody.put("model", modelAnswer3);
	    requestBody.put("prompt", prompt);
	    requestBody.put("max_tokens", 250);
	    requestBody.put("temperature", temp);
	    requestBody.put("top_p", 1);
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

	/**
	 * Recomputes embeddings for the sections returned by listadoProductosNG. Each is normalized to
	 * uppercase with quitarTildes, embedded, marked generado 1 and saved right away. A failure
	 * part way leaves the sections before it already updated.
	 */
	@Override
	public void generateEmbeddingsForProducts() {
		List<SeccionDocumento> lstSeccion = seccionDAO.listadoProductosNG();
		for (SeccionDocumento seccion : lstSeccion) {
			String prompt = seccion.getTexto();
			String response=generateEmbedding(util.quitarTildes(prompt.toUpperCase()));
			System.out.println("\n"+util.quitarTildes(prompt.toUpperCase()));
			seccion.setEmbedding(response);
			seccion.setGenerado(1L);
			seccionDAO.save(seccion);
		}
	}
	
	/**
	 * Two-step call: fetch an access token with a password grant form from urlToken, then post the
	 * rating as JSON with that bearer token to urlProceso. Returns the raw response body.
	 */
	@Override
	public String calificacionRespuesta(CalificacionRespuesta calificacionRespuesta) {
		
		MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
	    formData.add("username", "YOUR_USERNAME");
	    formData.add("password", "YOUR_PASSWORD");
	    formData.add("client_id", "YOUR_CLIENT_ID");
	    formData.add("grant_type", "password");
	    
	    HttpHeaders headers = new HttpHeaders();
	    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

	    HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(formData, headers);
	    
	    ResponseEntity<Map> response = restTemplate.postForEntity(urlToken, request, Map.class);
	    
	    JSONObject responseJson = new JSONObject(response.getBody());
		
	    // getString throws when access_token is missing, so the second request is only made once a
	    // token has been obtained.
	    String acces_token = responseJson.getString("access_token");
	    
	    
	    HttpHeaders headersCalificacion = new HttpHeaders();
	    headersCalificacion.setContentType(MediaType.APPLICATION_JSON);
	    headersCalificacion.set("Authorization", "Bearer " + acces_token);
	    HttpEntity<CalificacionRespuesta> requestEntity = new HttpEntity<>(calificacionRespuesta, headersCalificacion);
	    ResponseEntity<String> responseCalificacion = restTemplate.postForEntity(urlProceso, requestEntity, String.class);
	    
		return responseCalificacion.getBody();
		
	}
	

}
