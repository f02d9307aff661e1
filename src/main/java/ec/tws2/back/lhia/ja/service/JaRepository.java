/*
 * Declares the service contract for one backend area. Four methods take a question string plus
 * descripcion, identificador, usuario and a list of ConversacionUsuario turns, and each returns a
 * String. The remaining methods either persist a rating for a conversation identifier, return a
 * conversation or its ratings, start an embedding run, or return report data for a date range,
 * most of them also filtered by a role string.
 */
package ec.tws2.back.lhia.ja.service;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.CalificacionRespuesta;
import ec.tws2.back.lhia.ja.data.ConversacionUsuario;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.data.UsuariosConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.entity.ConversacionDetalle;

import java.util.Date;
import java.util.List;

import org.springframework.http.ResponseEntity;

public interface JaRepository {

	/**
	 * Shares its five-argument shape with preguntaPython, preguntaPgVector and preguntaMilvus, so
	 * a caller can switch between these four entry points without changing what it passes.
	 */
	public String findProductsByQuestion(String question, String descripcion, String identificador, String usuario,
			List<ConversacionUsuario> lstConversation);

	public List<TemasConsumo> obtenerTemas(Date fecha1, Date fecha2, String rol);

	public List<Actividad> listadoActividadCarpetas(Long id);

	public List<CalificacionConsumo> obtenerCalificaciones(Date fecha1, Date fecha2, String rol);

	/**
	 * This method and guardarCalificacionRespuestaUsuario both return ResponseEntity, so the
	 * implementation builds the HTTP status and the caller just passes it on.
	 */
	public ResponseEntity<?> guardarCalificacion(String identificador, String calificacion);

	public List<ConversacionDetalle> obtenerConversacion(String identificador);

	public List<Calificacion> listadoCalificacionConversacion(Long id_conversacion);

	public List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1, Date fecha2);

	public List<UsuariosConsumo> obtenerlistadoUsuarios(Date fecha1, Date fecha2);

	public void generateEmbeddingsForProducts();

	/**
	 * The primitive int return means an implementation must turn an absent total into a number
	 * itself.
	 */
	public int obtenerTokens(Date fecha1, Date fecha2, String rol);
	
	public String calificacionRespuesta(CalificacionRespuesta calificacion);
	
	public String preguntaPython(String question, String descripcion, String identificador, String usuario,
			List<ConversacionUsuario> lstConversation);
	
	public String preguntaPgVector(String question, String descripcion, String identificador, String usuario,
			List<ConversacionUsuario> lstConversation);
	public String preguntaMilvus(String question, String descripcion, String identificador, String usuario,
			List<ConversacionUsuario> lstConversation);
	
	public ResponseEntity<?> guardarCalificacionRespuestaUsuario(String identificador, String calificacion);
	
	public List<CalificacionConsumo> obtenerCalificacionesRespuestaUsuario(Date fecha1, Date fecha2, String rol);
}
