/*
 * Turns on Spring's annotation-driven caching and backs it with in-memory ConcurrentHashMap caches
 * under six fixed names.
 */
package ec.tws2.back.lhia.ja.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {

    @Bean
    public CacheManager getCache(){
        // Because the names are given up front, the manager creates no other caches on demand, so
        // every caching annotation must use one of these spellings exactly.
        return new ConcurrentMapCacheManager("promptsJA",
                "promptsJASocio",
                "promptsJASocioCorresponsales",
                "promptsJAColaboradorTiendas",
                "promptsJAColaboradorCorrresponsal",
                "promptsJAColaboradorLatitudLongitudTiendas");
    }
}
