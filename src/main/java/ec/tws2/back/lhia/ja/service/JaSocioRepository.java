/*
 * Contract implemented by JaSocioRepositoryImpl: a question-answering entry point that retrieves
 * matching document sections, calls a language model and records the exchange. It also covers
 * saving ratings, report queries over a date range and role, and a batch run that fills in section
 * embeddings.
 */
package ec.tws2.back.lhia.ja.service;

import ec.tws2.back.lhia.ja.data.CalificacionConsumo;
import ec.tws2.back.lhia.ja.data.ConversacionUsuario;
import ec.tws2.back.lhia.ja.data.RolesPreguntas;
import ec.tws2.back.lhia.ja.data.TemasConsumo;
import ec.tws2.back.lhia.ja.entity.Actividad;
import ec.tws2.back.lhia.ja.entity.Calificacion;
import ec.tws2.back.lhia.ja.entity.ConversacionDetalle;

import java.util.Date;
import java.util.List;

import org.springframework.http.ResponseEntity;

public interface JaSocioRepository {

	public String findProductsByQuestion(String question, String descripcion, String identificador, String usuario,List<ConversacionUsuario> lstConversation);

	public List<TemasConsumo> obtenerTemas(Date fecha1,Date fecha2,String rol);
	
	public List<Actividad> listadoActividadCarpetas(Long id);
	
	public List<CalificacionConsumo> obtenerCalificaciones(Date fecha1,Date fecha2,String rol);
	
	/**
	 * In JaSocioRepositoryImpl the status is 200 with the saved rating, 404 for an unknown
	 * identifier, or 500 on any exception.
	 */
	public ResponseEntity<?> guardarCalificacion(String identificador, String calificacion);
	
	public List<ConversacionDetalle> obtenerConversacion(String identificador);
	
	public List<Calificacion> listadoCalificacionConversacion(Long id_conversacion);
	
	public List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1,Date fecha2);
	
	public void generateEmbeddingsForProducts();
	
	/**
	 * JaSocioRepositoryImpl returns 0 when the stored total is null.
	 */
	public int obtenerTokens(Date fecha1,Date fecha2,String rol);
	

}
