package ec.tws2.back.lhia.ja.util;

import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.ModelType;

import ec.tws2.back.lhia.ja.data.ConversacionUsuario;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.json.JSONArray;
import org.json.JSONObject;

public class UtilLhia {

    private Logger log = Logger.getLogger(UtilLhia.class.getName());

    /**
	 * Print all the elements of the lhia dialog.
	 * lista de consversacion de la ia de lha
	 */
	public void mostrarLista(List<ConversacionUsuario> lstConversation) {
		log.info("------------------------------------------------------------------------");
		for (int i = 0; i < lstConversation.size(); i++) {
			log.info("rol:"+lstConversation.get(i).getRole());
			log.info("mensaje:"+lstConversation.get(i).getContent());
			log.info("------------------------------------------------------------------------");
        }
		log.info("------------------------------------------------------------------------");
		
	}


	/**
	 * obtenerUltimaRespuesta, obtiene el ultimo mensaje con role='assistant'
	 * en lstConversation (el primer elemento no se revisa)
	 * @param lstConversation
	 */
	public String obtenerUltimaRespuesta(List<ConversacionUsuario> lstConversation){
		String resp="";
		for (int i=lstConversation.size()-1; i>0; i--){
			if (lstConversation.get(i).getRole().equals("assistant")){
				resp=lstConversation.get(i).getContent();
				break;
			}
		}

		return resp;
	}


	/**
     * Parsea un String en formato JSON y lo convierte a un String con los valores numéricos 
	 * del campo "embedding" separados por comas.
     */
    public String parseEmbedding(String response) {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("embedding");

        // Construir una cadena con los valores del embedding separados por comas
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            stringBuilder.append(jsonArray.getDouble(i));
            if (i != jsonArray.length() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

	
	 //metodo de similitud
	
	
	public double cosineSimilarity(String embedding1, String embedding2) {
		// Convertir los embeddings de cadena a vectores numéricos
		double[] arr1 = Stream.of(embedding1.split(",")).mapToDouble(Double::parseDouble).toArray();
		double[] arr2 = Stream.of(embedding2.split(",")).mapToDouble(Double::parseDouble).toArray();
	
		// Crear objetos RealVector a partir de los vectores
		RealVector vectorA = new ArrayRealVector(arr1);
		RealVector vectorB = new ArrayRealVector(arr2);
	
		// Calcular el producto escalar
		double dotProduct = vectorA.dotProduct(vectorB);
	
		// Calcular las magnitudes
		double magnitude1 = vectorA.getNorm();
		double magnitude2 = vectorB.getNorm();
	
		// Verificar magnitudes cero para evitar divisiones por cero
		if (magnitude1 == 0 || magnitude2 == 0) {
			return 0; // No hay similitud si uno de los vectores es cero
		}
	
		// Calcular la similitud del coseno
		double similarity = dotProduct / (magnitude1 * magnitude2);
	
		// Limitar el resultado al rango [-1, 1]
		return Math.min(1.0, Math.max(-1.0, similarity));
	}
	
	/**
     * Calcula la distancia euclidiana entre dos vectores
     */
    public double calculateEuclideanDistance(String embedding1, String embedding2) {

		// Convertir los embeddings de cadena a vectores numéricos
		double[] vector1 = Stream.of(embedding1.split(",")).mapToDouble(Double::parseDouble).toArray();
		double[] vector2 = Stream.of(embedding2.split(",")).mapToDouble(Double::parseDouble).toArray();

        if (vector1.length != vector2.length) {
            throw new IllegalArgumentException("Los vectores deben tener la misma longitud");
        }

		EuclideanDistance euclideanDistance = new EuclideanDistance();
        double distance = euclideanDistance.compute(vector1, vector2);
        
        return distance;
        
    }

	//metodo para contar tokens.
	public Integer conteoTokens(String palabra) {
		// Tokenizacion de texto con el encoding del modelo CUSHMAN_CODEX
		EncodingRegistry registry = Encodings.newLazyEncodingRegistry();
		Encoding encoding = registry.getEncodingForModel(ModelType.CUSHMAN_CODEX);
	
		// Tokenizar el texto
		return encoding.countTokens(palabra);
	}
	  
	/**
     * Calcula la distancia en kilómetros entre dos puntos geográficos utilizando
     * la fórmula de Haversine según las coordenadas geográficas - Fórmula de Haversine
     */
	public double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		final double EARTH_RADIUS = 6371; // Radio de la Tierra en kilómetros

		// Convertir las latitudes y longitudes de grados a radianes
		double lat1Rad = Math.toRadians(lat1);
		double lon1Rad = Math.toRadians(lon1);
		double lat2Rad = Math.toRadians(lat2);
		double lon2Rad = Math.toRadians(lon2);

		// Calcular las diferencias entre latitudes y longitudes
		double dLat = lat2Rad - lat1Rad;
		double dLon = lon2Rad - lon1Rad;

		// Calcular el cuadrado de la mitad de la cuerda del ángulo central (a)
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(lat1Rad) * Math.cos(lat2Rad) *
				Math.sin(dLon / 2) * Math.sin(dLon / 2);

		// Calcular el ángulo central (c)
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		// Calcular la distancia en kilómetros
		double distance = EARTH_RADIUS * c;

		return distance;
	}


	  
	  /**
	* fechaEcuador, consulta la fecha actual en Ecuador
     * @return Date fecha actual en Ecuador
     */
    public Date fechaEcuador() { 
		ZoneId zonaEcuador = ZoneId.of("America/Guayaquil");	
        LocalDateTime fechaHoraEcuador = LocalDateTime.now(zonaEcuador);        
		return Date.from(fechaHoraEcuador.toInstant(ZoneOffset.UTC));
		
    }


	public String quitarTildes(String texto) {
		String textoNormalizado = Normalizer.normalize(texto, Normalizer.Form.NFD);
        String textoSinTildes = textoNormalizado.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		
		//quitar signos de interrogacion
		String fraseFinal = textoSinTildes.replaceAll("\\?+","");

		//reemplazar saltos de linea por espacios
		String fraseFinal1 = fraseFinal.replaceAll("\\n+"," ");

		//quitar parentesis
		String fraseFinal2 = fraseFinal1.replaceAll("\\(+","");

		//quitar parentesis
		String fraseFinal3 = fraseFinal2.replaceAll("\\)+","");

		//quitar guiones
		String fraseFinal4 = fraseFinal3.replaceAll("\\-+","");

		//quitar dos puntos
		String fraseFinal5 = fraseFinal4.replaceAll("\\:+","");

		//quitar asteriscos
		String fraseFinal6 = fraseFinal5.replaceAll("\\*+","");

		//quitar puntos
		String fraseFinal7 = fraseFinal6.replaceAll("\\.+"," ");

		//quitar comas
		String fraseFinal8 = fraseFinal7.replaceAll("\\,+"," ");

		//quitar signo de interrogación invertido
		String fraseFinal9 = fraseFinal8.replaceAll("\\¿+", "");

		String fraseFinal10 = fraseFinal9.replaceAll("\\s+"," ");

		String fraseFinal11 = fraseFinal10.replaceAll("\\s{3,}"," ");

		

        return fraseFinal11;
	}





}
