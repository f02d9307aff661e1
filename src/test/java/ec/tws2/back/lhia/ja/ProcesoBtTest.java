/*
 * Posts a JSON evaluation with a user-role token to /ja-colaborador/proceso/nuevoProcesoBt, while
 * the scripted server acts as both the token endpoint and the process service. It checks that the
 * service first gets a password-grant token, then forwards the evaluation with that bearer token
 * and returns the process reply unchanged.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/** /proceso/nuevoProcesoBt con el realm y el servicio de procesos guionados. */
class ProcesoBtTest extends PruebaBase {

	@Test
	void entregaLaEvaluacionConElTokenDelRealmYDevuelveLaRespuestaDelProceso() throws Exception {
		respuestas.put("/token", cuerpo -> "{\"access_token\":\"token-del-realm\",\"token_type\":\"Bearer\"}");
		respuestas.put("/proceso/nuevoProcesoBt", cuerpo -> "Proceso 7 creado");

		var respuesta = post("/ja-colaborador/proceso/nuevoProcesoBt", token("user"),
				"{\"preguntaRealizada\":\"¿Que es un DPF?\",\"satisfactorio\":true,\"rol\":\"colaborador\"}");

		assertThat(respuesta.statusCode()).isEqualTo(200);
		assertThat(respuesta.body()).isEqualTo("Proceso 7 creado");
		// The token request is a password grant carrying the configured username and client id.
		assertThat(peticion("/token").cuerpo()).contains("grant_type=password", "username=YOUR_USERNAME", "client_id=YOUR_CLIENT_ID");
		Peticion proceso = peticion("/proceso/nuevoProcesoBt");
		// The forwarded call carries the token from the token endpoint, not the caller's token.
		assertThat(proceso.autorizacion()).isEqualTo("Bearer token-del-realm");
		assertThat(json(proceso.cuerpo()).get("preguntaRealizada").asText()).isEqualTo("¿Que es un DPF?");
		assertThat(json(proceso.cuerpo()).get("satisfactorio").asBoolean()).isTrue();
	}
}
