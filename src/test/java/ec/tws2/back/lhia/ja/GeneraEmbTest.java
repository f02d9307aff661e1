/*
 * Stores one document with a pending section and an already generated one, and scripts the
 * embeddings reply. It then calls generaEmb on each side and checks the stored vectors, the flags
 * and the single embeddings request that was sent, including its model.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** generaEmb en cada lado: solo las secciones con generado 0 reciben el embedding devuelto. */
class GeneraEmbTest extends PruebaBase {

	@BeforeEach
	void guardarSecciones() {
		jdbc.update("INSERT INTO t_documento (id_documento, nombre) VALUES (1, 'Manual')");
		// Only the first section has generado 0. The second holds the vector '9,9', which must
		// stay as it is.
		jdbc.update("INSERT INTO t_seccion_documento (id_documento, texto, embedding, generado) VALUES "
				+ "(1, 'Crédito (consumo)', null, 0), (1, 'Ya generada', '9,9', 1)");
		respuestas.put("/v1/embeddings", cuerpo -> embedding(0.25, -0.5));
	}

	void comprobar(String modelo) {
		assertThat(jdbc.queryForList("SELECT embedding || ' ' || generado FROM t_seccion_documento ORDER BY id_seccion_documento", String.class))
				.containsExactly("0.25,-0.5 1", "9,9 1");
		assertThat(peticiones).hasSize(1);
		// The text sent is uppercased with the accent and parentheses removed: 'Crédito (consumo)'
		// becomes 'CREDITO CONSUMO'.
		assertThat(json(peticiones.get(0).cuerpo()).get("input").asText()).isEqualTo("CREDITO CONSUMO");
		assertThat(json(peticiones.get(0).cuerpo()).get("model").asText()).isEqualTo(modelo);
	}

	@Test
	void colaboradorGeneraConTextEmbedding3Large() throws Exception {
		assertThat(get("/ja-colaborador/generaEmb").statusCode()).isEqualTo(200);
		comprobar("text-embedding-3-large");
		// Only the colaborador request is checked for a dimensions field of 3072.
		assertThat(json(peticiones.get(0).cuerpo()).get("dimensions").asInt()).isEqualTo(3072);
	}

	@Test
	void socioGeneraConAda002() throws Exception {
		assertThat(get("/ja-socio/generaEmb").statusCode()).isEqualTo(200);
		comprobar("text-embedding-ada-002");
	}
}
