/*
 * Starts the Spring Boot application from main and registers a single plain RestTemplate bean so
 * other components can have an HTTP client injected.
 */
package ec.tws2.back.lhia.ja;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
public class Tws2LhiaJaApplication {

    public static void main(String[] args) {
        SpringApplication.run(Tws2LhiaJaApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

}
