/*
 * Exposes the colaborador HTTP API under "ja-colaborador". Each endpoint hands its inputs straight
 * to the injected JaRepository and returns its result unchanged. The four question endpoints share
 * one shape: they read the ClienteConsumo body, call a different repository method on another
 * thread, and wrap the returned text in a RespuestaRobot. The list endpoints pass a date range,
 * and sometimes a role, to reporting methods, while the rating and process endpoints forward form
 * fields or a JSON body. The controller keeps no state of its own beyond the repository reference.
 */
package ec.tws2.back.lhia.ja.controller;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.CalificacionRespuesta;
import ec.tws2.back.lhia.ja.data.ClienteConsumo;
import ec.tws2.back.lhia.ja.data.RespuestaRobot;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.data.UsuariosConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.service.JaRepository;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ja-colaborador")
public class ProductController {

    @Autowired
    JaRepository jaRepository;

    /**
     * The three greeting endpoints return fixed text and carry no method-level role check.
     */
    @GetMapping("/anonimo")
    public String saludo1() {
        return "Hola anonimo";
    }

    @GetMapping("/admin")
    public String saludo2() {
        return "Hola admin";
    }

    @GetMapping("/user")
    public String saludo3() {
        return "Hola user";
    }

    @PostMapping(value = "/questionV2", consumes = "application/json")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public CompletableFuture<RespuestaRobot> getProduct(@RequestBody ClienteConsumo cliente) {

        // supplyAsync without an executor runs the lookup on the common ForkJoinPool. Spring MVC
        // holds the request open and writes the RespuestaRobot when the future completes, or an
        // error if the repository call throws.
        return CompletableFuture.supplyAsync(() -> {
            RespuestaRobot robot = new RespuestaRobot();
            // Arguments go by position, so the order getQuestion, getDescripcion,
            // getIdentificador, getUsuario, getLstConversation must match the repository
            // signature. V3, V4 and V5 repeat it for preguntaPython, preguntaPgVector and
            // preguntaMilvus.
            String answer = jaRepository.findProductsByQuestion(
                    cliente.getQuestion(),
                    cliente.getDescripcion(),
                    cliente.getIdentificador(),
                    cliente.getUsuario(),
                    cliente.getLstConversation());
            robot.setRespuesta(answer);
            return robot;
        });
    }

    @PostMapping(value = "/lista/temas", produces = "application/json")
    @CrossOrigin
    public List<TemasConsumo> obtenerPreguntas(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaRepository.obtenerTemas(fecha1, fecha2, rol);
    }

    /**
     * The id request parameter is required, and a missing one makes Spring reject the request
     * before the repository is called.
     */
    @PostMapping(value = "/lista/preguntas", produces = "application/json")
    public List<Actividad> listadoActividadCarpetas(@RequestParam Long id) {
        return jaRepository.listadoActividadCarpetas(id);
    }

    @PostMapping(value = "/lista/calificaciones", produces = "application/json")
    @CrossOrigin
    public List<CalificacionConsumo> obtenerCalificaciones(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaRepository.obtenerCalificaciones(fecha1, fecha2, rol);
    }

    @PostMapping(value = "/lista/calificaciones_respuesta_usuario", produces = "application/json")
    @CrossOrigin
    public List<CalificacionConsumo> obtenerCalificacionesRespuestaUsuario(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaRepository.obtenerCalificacionesRespuestaUsuario(fecha1, fecha2, rol);
    }

    /**
     * Unlike the theme and rating lists, the per-role totals and the user list take no role
     * filter, only the two dates.
     */
    @PostMapping(value = "/lista/rol/total_preguntas", produces = "application/json")
    @CrossOrigin
    public List<RolesPreguntas> obtenerNumeroPreguntasRol(@RequestParam Date fecha1, Date fecha2) {
        return jaRepository.obtenerNumeroPreguntasRol(fecha1, fecha2);
    }

    @PostMapping(value = "/lista/rol/usuarios", produces = "application/json")
    @CrossOrigin
    public List<UsuariosConsumo> obtenerlistadoUsuarios(@RequestParam Date fecha1, Date fecha2) {
        return jaRepository.obtenerlistadoUsuarios(fecha1, fecha2);
    }

    /**
     * The int count is written as a bare JSON number in the response body.
     */
    @PostMapping(value = "/lista/conversacion/tokens", produces = "application/json")
    public int obtenerTokens(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaRepository.obtenerTokens(fecha1, fecha2, rol);
    }

    /**
     * The request parameter must be named id_conversacion exactly, since the Java parameter name
     * is used for binding.
     */
    @PostMapping(value = "/lista/calificacion_conversacion", produces = "application/json")
    public List<Calificacion> obtenerConversacion(@RequestParam Long id_conversacion) {
        return jaRepository.listadoCalificacionConversacion(id_conversacion);
    }

    /**
     * Both fields are required form parameters. The repository's ResponseEntity is returned as is,
     * so status and body are decided there.
     */
    @PostMapping(value = "/servicio/calificacion", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> guardarCalificacion(@RequestParam String identificador, @RequestParam String calificacion) {
        return jaRepository.guardarCalificacion(identificador, calificacion);
    }

    @PostMapping(value = "/servicio/calificacion_respuesta", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> guardarCalificacionRespuestaUsuario(@RequestParam String identificador, @RequestParam String calificacion) {
        return jaRepository.guardarCalificacionRespuestaUsuario(identificador, calificacion);
    }

    /**
     * Unlike the question endpoints, this runs synchronously on the request thread and has no role
     * annotation. The void return sends an empty 200 once the repository call finishes.
     */
    @GetMapping("/generaEmb")
    @CrossOrigin
    public void generaEmb(){
        jaRepository.generateEmbeddingsForProducts();
    }

    /**
     * Takes a JSON CalificacionRespuesta body and returns the repository's String as the response
     * text.
     */
    @PostMapping("/proceso/nuevoProcesoBt")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public String nuevoProcesoBt(@RequestBody CalificacionRespuesta calificacionRespuesta){
        return jaRepository.calificacionRespuesta(calificacionRespuesta);
    }

    @PostMapping(value = "/questionV3", consumes = "application/json")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public CompletableFuture<RespuestaRobot> getProductPython(@RequestBody ClienteConsumo cliente) {

        // This uses the same asynchronous pattern as questionV2, and only the repository method
        // differs, so any change to the wrapping must be repeated in all four question endpoints.
        return CompletableFuture.supplyAsync(() -> {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = jaRepository.preguntaPython(
                    cliente.getQuestion(),
                    cliente.getDescripcion(),
                    cliente.getIdentificador(),
                    cliente.getUsuario(),
                    cliente.getLstConversation());
            robot.setRespuesta(answer);
            return robot;
        });
    }

    @PostMapping(value = "/questionV4", consumes = "application/json")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public CompletableFuture<RespuestaRobot> getProductPgVector(@RequestBody ClienteConsumo cliente) {

        return CompletableFuture.supplyAsync(() -> {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = jaRepository.preguntaPgVector(
                    cliente.getQuestion(),
                    cliente.getDescripcion(),
                    cliente.getIdentificador(),
                    cliente.getUsuario(),
                    cliente.getLstConversation());
            robot.setRespuesta(answer);
            return robot;
        });
    }

    @PostMapping(value = "/questionV5", consumes = "application/json")
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public CompletableFuture<RespuestaRobot> getProductMilvus(@RequestBody ClienteConsumo cliente) {

        return CompletableFuture.supplyAsync(() -> {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = jaRepository.preguntaMilvus(
                    cliente.getQuestion(),
                    cliente.getDescripcion(),
                    cliente.getIdentificador(),
                    cliente.getUsuario(),
                    cliente.getLstConversation());
            robot.setRespuesta(answer);
            return robot;
        });
    }

}
