package ec.tws2.back.lhia.ja;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Base de las pruebas: el servicio arrancado con su contexto real contra la base lhia_test, y un
 * servidor guionado en localhost:8000 (la direccion fija del servicio Python) que hace de API de
 * OpenAI, de servicio Python, de realm (claves y token) y de servicio de procesos.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:postgresql://localhost:5432/lhia_test",
		"openai.apiKey=clave-prueba",
		"openai.url=" + PruebaBase.SERVIDOR + "/v1/embeddings",
		"openai.urlAnswer2=" + PruebaBase.SERVIDOR + "/v1/chat/completions",
		"openai.urlAnswer3=" + PruebaBase.SERVIDOR + "/v1/completions",
		"auth.urlToken=" + PruebaBase.SERVIDOR + "/token",
		"calificacion.urlProceso=" + PruebaBase.SERVIDOR + "/proceso/nuevoProcesoBt",
		"spring.security.oauth2.resourceserver.jwt.jwk-set-uri=" + PruebaBase.SERVIDOR + "/certs" })
public abstract class PruebaBase {

	static final String SERVIDOR = "http://localhost:8000";

	/** Respuesta guionada por ruta: recibe el cuerpo de la peticion y devuelve el JSON a contestar. */
	static final Map<String, Function<String, String>> respuestas = new ConcurrentHashMap<>();

	static final List<Peticion> peticiones = new CopyOnWriteArrayList<>();

	record Peticion(String ruta, String cuerpo, String autorizacion) {}

	/** La ultima peticion recibida en esa ruta. */
	static Peticion peticion(String ruta) {
		return peticiones.stream().filter(p -> p.ruta().equals(ruta)).reduce((primera, segunda) -> segunda).orElseThrow();
	}

	static final RSAKey clave;

	static final ObjectMapper mapper = new ObjectMapper();

	static {
		try {
			clave = new RSAKeyGenerator(2048).keyID("prueba").generate();
			HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
			servidor.createContext("/", intercambio -> {
				String ruta = intercambio.getRequestURI().getPath();
				String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), UTF_8);
				peticiones.add(new Peticion(ruta, cuerpo, intercambio.getRequestHeaders().getFirst("Authorization")));
				Function<String, String> guion = ruta.equals("/certs") ? c -> new JWKSet(clave.toPublicJWK()).toString()
						: respuestas.get(ruta);
				byte[] salida = (guion == null ? "{}" : guion.apply(cuerpo)).getBytes(UTF_8);
				intercambio.getResponseHeaders().set("Content-Type", "application/json");
				intercambio.sendResponseHeaders(guion == null ? 404 : 200, salida.length);
				intercambio.getResponseBody().write(salida);
				intercambio.close();
			});
			servidor.setExecutor(Executors.newCachedThreadPool());
			servidor.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected JdbcTemplate jdbc;

	@Autowired
	private CacheManager cacheManager;

	@LocalServerPort
	private int puerto;

	@BeforeEach
	void limpiar() {
		jdbc.execute("TRUNCATE t_calificacion_pruebas, t_calificacion_respuesta, t_calificacion, t_actividad, "
				+ "t_conversacion_detalle, t_conversacion, t_seccion_documento, t_documento_roles, t_documento, "
				+ "t_carpeta, t_roles RESTART IDENTITY CASCADE");
		cacheManager.getCacheNames().forEach(nombre -> cacheManager.getCache(nombre).clear());
		respuestas.clear();
		peticiones.clear();
	}

	/** Un token RS256 firmado con la clave que el servidor guionado publica en /certs. */
	static String token(String... roles) throws Exception {
		JWTClaimsSet claims = new JWTClaimsSet.Builder().subject("ana").claim("roles", List.of(roles))
				.expirationTime(new Date(System.currentTimeMillis() + 600_000)).build();
		SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(clave.getKeyID()).build(), claims);
		jwt.sign(new RSASSASigner(clave));
		return jwt.serialize();
	}

	HttpResponse<String> get(String ruta) throws Exception {
		return enviar(HttpRequest.newBuilder(URI.create("http://localhost:" + puerto + ruta)).GET());
	}

	/** POST de formulario, o de JSON cuando el cuerpo empieza con '{'; token puede ser null. */
	HttpResponse<String> post(String ruta, String token, String cuerpo) throws Exception {
		HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create("http://localhost:" + puerto + ruta))
				.header("Content-Type", cuerpo.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(cuerpo, UTF_8));
		if (token != null) {
			peticion.header("Authorization", "Bearer " + token);
		}
		return enviar(peticion);
	}

	private HttpResponse<String> enviar(HttpRequest.Builder peticion) throws Exception {
		return HttpClient.newHttpClient().send(peticion.build(), HttpResponse.BodyHandlers.ofString(UTF_8));
	}

	static JsonNode json(HttpResponse<String> respuesta) throws Exception {
		return json(respuesta.body());
	}

	static JsonNode json(String texto) {
		try {
			return mapper.readTree(texto);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Respuesta de chat completions con ese contenido. */
	static String chat(String contenido) {
		return "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":" + mapper.valueToTree(contenido)
				+ "}}],\"usage\":{\"total_tokens\":12}}";
	}

	/** Respuesta de embeddings con ese vector. */
	static String embedding(double... vector) {
		return "{\"data\":[{\"object\":\"embedding\",\"index\":0,\"embedding\":" + mapper.valueToTree(vector) + "}]}";
	}

	/** Contenido del ultimo mensaje de una peticion de chat. */
	static String ultimoMensaje(String cuerpo) {
		JsonNode mensajes = json(cuerpo).get("messages");
		return mensajes.get(mensajes.size() - 1).get("content").asText();
	}

	/** Nombre de la carpeta de cada actividad guardada, en orden. */
	List<String> carpetasDeActividades() {
		return jdbc.queryForList("SELECT c.nombre FROM t_actividad a LEFT JOIN t_carpeta c ON c.id_carpeta = a.id_carpeta "
				+ "ORDER BY a.id_actividad", String.class);
	}

	/** Una pregunta (ClienteConsumo) al servicio, con token de rol user. */
	HttpResponse<String> preguntar(String ruta, String pregunta, String descripcion, String identificador) throws Exception {
		return post(ruta, token("user"), mapper.writeValueAsString(Map.of("question", pregunta, "descripcion", descripcion,
				"identificador", identificador, "usuario", "ana", "lstConversation", List.of())));
	}
}
