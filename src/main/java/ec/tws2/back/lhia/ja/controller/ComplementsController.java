/*
 * Serves image files by name from one fixed directory over GET /complements/{nombreImagen}. It
 * answers 404 when the resolved path leaves that directory or when the file is missing or
 * unreadable. Otherwise it picks the Content-Type from the file extension.
 */
package ec.tws2.back.lhia.ja.controller;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("complements")
public class ComplementsController {

    private static final String BASE_DIR = "/opt/lhia/coop-ejemplo/colaborador/imagenes/jarvi/";

    @GetMapping("/{nombreImagen}")
    public ResponseEntity<Resource> getImage(@PathVariable String nombreImagen) throws IOException {
        Path baseDir = Paths.get(BASE_DIR).normalize();
        // Normalizing after resolve collapses ".." segments, so "../x.png" becomes the parent
        // imagenes/x.png and then fails the startsWith check below.
        Path imagePath = baseDir.resolve(nombreImagen).normalize();
        // Rechazar rutas que salgan del directorio base
        if (!imagePath.startsWith(baseDir)) {
            return ResponseEntity.notFound().build();
        }
        Resource resource = new UrlResource(imagePath.toUri());

        // Both failures here give the same 404 as the directory check, so a caller cannot tell a
        // missing file from a rejected path.
        if (resource.exists() && resource.isReadable()) {
            HttpHeaders headers = new HttpHeaders();

            // Determinar el Content-Type a partir del nombre del archivo
            String[] filenameParts = nombreImagen.split("\\.");
            // split drops trailing empty parts: "Foto.JPG" gives "jpg" and image/jpeg, and ".png"
            // gives ["", "png"], while "archivo" or "a." yield one part and fall to octet-stream.
            if (filenameParts.length > 1) {
                String fileExtension = filenameParts[filenameParts.length - 1].toLowerCase();
                Map<String, MediaType> extensionToMediaType = new HashMap<>();
                extensionToMediaType.put("jpg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("jpeg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("png", MediaType.IMAGE_PNG);
                extensionToMediaType.put("gif", MediaType.IMAGE_GIF);

                // Extensions outside the four mapped ones, such as "bmp", are sent as
                // application/octet-stream.
                MediaType mediaType = extensionToMediaType.getOrDefault(fileExtension, MediaType.APPLICATION_OCTET_STREAM);
                headers.setContentType(mediaType);
            } else {
                headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
            }

            return ResponseEntity.ok()
                    .headers(headers)
                    .body(resource);
        } else {
            return ResponseEntity.notFound().build();
        }
    }
}
