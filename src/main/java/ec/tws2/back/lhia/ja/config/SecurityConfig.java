/*
 * Builds the one HTTP security filter chain: CSRF is off, URL rules let every request through, and
 * bearer JWTs are checked as an OAuth2 resource server with default settings. Access control is
 * left to the method annotations that @EnableMethodSecurity turns on.
 */
package ec.tws2.back.lhia.ja.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    // Solo los metodos con @PreAuthorize exigen token; los roles vienen del claim "roles" del token
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // Because every path is permitted here, a missing token gives 401 and a token without the
        // needed role gives 403 only from annotated methods.
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(auth -> auth.anyRequest().permitAll())
                .oauth2ResourceServer(oauth -> oauth.jwt(Customizer.withDefaults()))
                .build();
    }
}
