/*
 * Boots the Spring application rooted at this package, with Spring's annotation-driven caching
 * switched on.
 */
package tech.evrivia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * Starts the image web service.
 */
@SpringBootApplication
@EnableCaching
public class ImageServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(ImageServiceApplication.class, args);
    }
}
