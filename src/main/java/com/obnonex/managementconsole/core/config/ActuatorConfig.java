/*
 * Supplies an in-memory store for recorded HTTP request/response exchanges, which Actuator's
 * httpexchanges endpoint reads. Its contents are lost on restart.
 */
package com.obnonex.managementconsole.core.config;

import org.springframework.boot.actuate.web.exchanges.HttpExchangeRepository;
import org.springframework.boot.actuate.web.exchanges.InMemoryHttpExchangeRepository;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActuatorConfig {
  @Bean
  public HttpExchangeRepository httpExchangeRepository() {
    return new InMemoryHttpExchangeRepository();
  }
}
