/*
 * Serializes an object to a JSON string with Jackson and publishes it to a STOMP destination
 * through Spring's messaging template, logging instead of throwing when either step fails.
 */
package com.obnonex.managementconsole.core.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

/**
 * Service for sending object as notifications to web sockets
 */
@Service
class WebsocketSenderService {

    private static final Logger LOG = LoggerFactory.getLogger(WebsocketSenderService.class);

    @Autowired
    private ObjectMapper mapper;
    @Autowired
    private SimpMessagingTemplate webSocketTemplate;

    /**
     * Any exception from serialization or sending is logged and swallowed, so callers never learn
     * that a message was dropped.
     */
    void send(String topic, Object obj) {
        try {
            webSocketTemplate.convertAndSend(topic, mapper.writeValueAsString(obj));
            LOG.trace("'{}' sent to topic '{}'", obj, topic);
        }
        catch (Exception e) {
            String errorMsg = String.format("Error sending object '%s' to topic '%s':", obj.toString(), topic);
            LOG.error(errorMsg, e);
        }
    }

}
