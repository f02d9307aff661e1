/*
 * Writes a PNG into the folder the controller reads, fetches it through /complements and checks
 * status, content type and body, then deletes it and expects 404 for the same name.
 */
package ec.tws2.back.lhia.ja;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Escribe una imagen en la carpeta que lee el controlador y la borra al terminar. */
class ComplementsControllerTest extends PruebaBase {

	@Test
	void sirveLaImagenConSuTipoY404CuandoNoExiste() throws Exception {
		Path carpeta = Files.createDirectories(Path.of("/opt/lhia/coop-ejemplo/colaborador/imagenes/jarvi/"));
		// A random suffix keeps the name from matching files already in the shared folder.
		String nombre = "prueba-" + UUID.randomUUID();
		Path imagen = Files.writeString(carpeta.resolve(nombre + ".PNG"), "contenido-png");
		try {
			var respuesta = get("/complements/" + nombre + ".PNG");
			assertThat(respuesta.statusCode()).isEqualTo(200);
			assertThat(respuesta.headers().firstValue("Content-Type")).hasValue("image/png");
			assertThat(respuesta.body()).isEqualTo("contenido-png");
		} finally {
			// Runs even when an assertion fails, so the file is always removed.
			Files.delete(imagen);
		}
		assertThat(get("/complements/" + nombre + ".PNG").statusCode()).isEqualTo(404);
	}
}
