/*
 * Plain mutable bean that pairs a question with its expected answer and the answer given, and adds
 * a satisfaction flag and a role and email address.
 */
package ec.tws2.back.lhia.ja.data;

public class CalificacionRespuesta {

	private String preguntaRealizada;

	private String respuestaEsperada;

	/**
	 * Answer text actually returned for the question, kept beside respuestaEsperada.
	 */
	private String respuestaLhia;
	
	/**
	 * Primitive boolean, so an instance that is never set reads as false, never null.
	 */
	private boolean satisfactorio;
	
	private String rol;
	
	private String correo;

	public String getPreguntaRealizada() {
		return preguntaRealizada;
	}

	public void setPreguntaRealizada(String preguntaRealizada) {
		this.preguntaRealizada = preguntaRealizada;
	}

	public String getRespuestaEsperada() {
		return respuestaEsperada;
	}

	public void setRespuestaEsperada(String respuestaEsperada) {
		this.respuestaEsperada = respuestaEsperada;
	}

	public String getRespuestaLhia() {
		return respuestaLhia;
	}

	public void setRespuestaLhia(String respuestaLhia) {
		this.respuestaLhia = respuestaLhia;
	}

	public boolean isSatisfactorio() {
		return satisfactorio;
	}

	public void setSatisfactorio(boolean satisfactorio) {
		this.satisfactorio = satisfactorio;
	}

	public String getRol() {
		return rol;
	}

	public void setRol(String rol) {
		this.rol = rol;
	}

	public String getCorreo() {
		return correo;
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}
	
}
