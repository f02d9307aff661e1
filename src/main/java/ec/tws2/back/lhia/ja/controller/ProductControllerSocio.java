/*
 * Exposes the socio HTTP API under "ja-socio" in the same way as the colaborador controller,
 * delegating every endpoint to the injected JaSocioRepository and returning its result unchanged.
 * It offers a subset of those endpoints: one question endpoint, theme lists, ratings, per-role
 * totals, tokens and embedding generation. It leaves out the user list, user-response ratings, the
 * process endpoint and the alternative question versions. The question endpoint runs its lookup on
 * another thread and wraps the text in a RespuestaRobot, while the rest run on the request thread.
 */
package ec.tws2.back.lhia.ja.controller;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.ClienteConsumo;
import ec.tws2.back.lhia.ja.data.RespuestaRobot;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.service.JaSocioRepository;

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
@RequestMapping("ja-socio")
public class ProductControllerSocio {

    @Autowired
    JaSocioRepository jaSocioRepository;

    /**
     * These greetings return fixed text with no method-level role check.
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

        // Runs findProductsByQuestion on the common ForkJoinPool and completes the response with a
        // RespuestaRobot holding its text. The five ClienteConsumo getters are passed by position
        // and must match the repository order.
        return CompletableFuture.supplyAsync(() -> {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = jaSocioRepository.findProductsByQuestion(
                    cliente.getQuestion(),
                    cliente.getDescripcion(),
                    cliente.getIdentificador(),
                    cliente.getUsuario(),
                    cliente.getLstConversation());
            robot.setRespuesta(answer);
            return robot;
        });
    }

    /**
     * Only fecha1 is a required request parameter, while fecha2 and rol bind by name without that
     * requirement.
     */
    @PostMapping(value = "/lista/temas", produces = "application/json")
    @CrossOrigin
    public List<TemasConsumo> obtenerPreguntas(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaSocioRepository.obtenerTemas(fecha1, fecha2, rol);
    }

    @PostMapping(value = "/lista/preguntas", produces = "application/json")
    public List<Actividad> listadoActividadCarpetas(@RequestParam Long id) {
        // The id request parameter is required before this call is reached.
        return jaSocioRepository.listadoActividadCarpetas(id);
    }

    @PostMapping(value = "/lista/calificaciones", produces = "application/json")
    @CrossOrigin
    public List<CalificacionConsumo> obtenerCalificaciones(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaSocioRepository.obtenerCalificaciones(fecha1, fecha2, rol);
    }

    @PostMapping(value = "/lista/rol/total_preguntas", produces = "application/json")
    @CrossOrigin
    public List<RolesPreguntas> obtenerNumeroPreguntasRol(@RequestParam Date fecha1, Date fecha2) {
        return jaSocioRepository.obtenerNumeroPreguntasRol(fecha1, fecha2);
    }

    /**
     * Returns the repository's count as a bare JSON number.
     */
    @PostMapping(value = "/lista/conversacion/tokens", produces = "application/json")
    public int obtenerTokens(@RequestParam Date fecha1, Date fecha2, String rol) {
        return jaSocioRepository.obtenerTokens(fecha1, fecha2, rol);
    }

    /**
     * Binds the id_conversacion request parameter by its exact Java name.
     */
    @PostMapping(value = "/lista/calificacion_conversacion", produces = "application/json")
    public List<Calificacion> obtenerConversacion(@RequestParam Long id_conversacion) {
        return jaSocioRepository.listadoCalificacionConversacion(id_conversacion);
    }

    /**
     * Both form fields are required, and the repository's ResponseEntity decides the status and
     * body.
     */
    @PostMapping(value = "/servicio/calificacion", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    @CrossOrigin
    @PreAuthorize("hasRole('user')")
    public ResponseEntity<?> guardarCalificacion(@RequestParam String identificador, @RequestParam String calificacion) {
        return jaSocioRepository.guardarCalificacion(identificador, calificacion);
    }

    /**
     * Runs synchronously with no role annotation and answers an empty 200 after the repository
     * call returns.
     */
    @GetMapping("/generaEmb")
    @CrossOrigin
    public void generaEmb(){
        jaSocioRepository.generateEmbeddingsForProducts();
    }
}
