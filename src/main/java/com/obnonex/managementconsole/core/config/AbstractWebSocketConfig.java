/*
 * Exposes the STOMP websocket endpoint at /websocket and authenticates clients when they connect.
 * The allowed-origins property is applied only when it is set. An inbound-channel interceptor
 * looks at each client frame. On a CONNECT frame it reads a JWT from the STOMP passcode header,
 * authenticates it and attaches the resulting Principal to the session. Subclasses add the broker
 * configuration.
 */
package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.auth.JwtAuthenticationService;
import com.obnonex.managementconsole.core.auth.JwtHeaderTokenExtractor;

import java.security.Principal;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageHeaderAccessor;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.StompWebSocketEndpointRegistration;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

public class AbstractWebSocketConfig implements WebSocketMessageBrokerConfigurer {

   /**
    * Order of the websocket configuration, placed ahead of the websocket security configuration
    * so that the Websocket authentication runs first.
    */
   static final int BEFORE_WEBSOCKET_SECURITY_CONFIG = Ordered.HIGHEST_PRECEDENCE + 99;

   @Autowired
   private JwtAuthenticationService jwtAuthenticationService;
   @Autowired
   private JwtHeaderTokenExtractor tokenExtractor;

   /**
    * Defaults to an empty string, so no origin restriction is set unless the property is
    * configured.
    */
   @Value("${obnonex.websocket.allowedOrigins:}")
   private String allowedOrigins;

   @Override
   public void registerStompEndpoints(final StompEndpointRegistry registry) {
      final StompWebSocketEndpointRegistration endpoint =
            registry.addEndpoint("/websocket");

      if (StringUtils.isNotEmpty(allowedOrigins)) {
         endpoint.setAllowedOrigins(allowedOrigins);
      }
   }

   @Override
   public void configureClientInboundChannel(ChannelRegistration registration) {
      registration.interceptors(new ChannelInterceptor() {
         @Override
         public Message<?> preSend(Message<?> message, MessageChannel channel) {
            StompHeaderAccessor accessor =
                  MessageHeaderAccessor.getAccessor(message, StompHeaderAccessor.class);

            // Only CONNECT frames are inspected, and every other command passes through untouched.
            if (StompCommand.CONNECT.equals(accessor.getCommand())) {
               // The token comes from the passcode header, not the login header. If the extractor
               // yields an empty Optional, no user is attached.
               Optional<String> jwtStr = tokenExtractor.extract(accessor.getPasscode());

               jwtStr.ifPresent(jwt -> {
                  Principal user = jwtAuthenticationService.authenticate(jwt);
                  accessor.setUser(user);
               });
            }

            // The original message is returned whether or not a token was found.
            return message;
         }
      });
   }

}
