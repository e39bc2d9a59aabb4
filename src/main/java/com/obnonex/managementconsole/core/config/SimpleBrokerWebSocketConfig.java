/*
 * Selects Spring's in-memory STOMP broker when the broker setting is "simple". It reuses the
 * shared WebSocket setup in AbstractWebSocketConfig and is ordered ahead of the WebSocket security
 * configuration.
 */
package com.obnonex.managementconsole.core.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;

@Configuration
@EnableWebSocketMessageBroker
@Order(AbstractWebSocketConfig.BEFORE_WEBSOCKET_SECURITY_CONFIG)
@ConditionalOnProperty(name = "obnonex.websocket.broker", havingValue = "simple")
public class SimpleBrokerWebSocketConfig extends AbstractWebSocketConfig {

    @Override
    public void configureMessageBroker(MessageBrokerRegistry config) {
        // Only destinations starting with /topic are handled by this broker.
        config.enableSimpleBroker("/topic");
    }

}
