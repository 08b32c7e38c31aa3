package de.jallefen.spring.config;

import de.jallefen.spring.beans.BeanFactorySingleton;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring config class. In this class is description details about spring beans in this application.
 */
@Configuration
public class SpringModuleConfig {
    /**
     * Method for init spring bean factory.
     *
     * @return spring bean factory
     */
    @Bean
    BeanFactorySingleton beanFactorySingleton() {
        // Exposes the shared singleton as a bean so Spring autowires its beanFactory field.
        return BeanFactorySingleton.getInstance();
    }
}
