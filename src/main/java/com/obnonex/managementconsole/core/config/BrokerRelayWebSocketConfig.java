/*
 * Relays broker traffic to external STOMP hosts. The same credentials serve both client and system
 * connections. Connections go through a TLS Reactor Netty TCP client whose target host is chosen
 * by a round-robin supplier over the configured host list. The websocket endpoint and JWT CONNECT
 * authentication are inherited from the parent class.
 */
package com.obnonex.managementconsole.core.config;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompReactorNettyCodec;
import org.springframework.messaging.tcp.reactor.ReactorNettyTcpClient;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;

/**
 * Active when obnonex.websocket.broker is "relay". It relays /topic destinations to an external
 * STOMP broker over TLS.
 */
@Configuration
@EnableWebSocketMessageBroker
@Order(AbstractWebSocketConfig.BEFORE_WEBSOCKET_SECURITY_CONFIG)
@ConditionalOnProperty(name = "obnonex.websocket.broker", havingValue = "relay")
public class BrokerRelayWebSocketConfig extends AbstractWebSocketConfig {

   /**
    * Bound from the property value, for example a comma-separated host list, and all hosts share a
    * single port.
    */
   @Value("${obnonex.websocket.broker.hosts}")
   private List<String> brokerHosts;

   @Value("${obnonex.websocket.broker.port}")
   private int brokerPort;

   @Value("${obnonex.websocket.broker.user}")
   private String brokerUser;

   @Value("${obnonex.websocket.broker.password}")
   private String brokerPassword;

   @Override
   public void configureMessageBroker(final MessageBrokerRegistry config) {
      config.enableStompBrokerRelay("/topic")
            .setClientLogin(brokerUser)
            .setClientPasscode(brokerPassword)
            .setSystemLogin(brokerUser)
            .setSystemPasscode(brokerPassword)
            .setTcpClient(new ReactorNettyTcpClient<>(
                  tcpClient -> tcpClient.remoteAddress(remoteAddressSupplier()).secure(),
                  new StompReactorNettyCodec()
            ));
   }

   /**
    * The rotation position is shared by every call of the supplier, and access is guarded by this
    * instance's monitor.
    */
   private int index = 0;
   private Supplier<? extends SocketAddress> remoteAddressSupplier() {
      return () -> {
         // implement round-robin
         synchronized (this) {
            // The index is incremented before use and wraps at the list size. With hosts [a, b,
            // c], successive calls give b, c, a, b. With a single host the index resets to 0 every
            // time.
            index += 1;
            if (index >= brokerHosts.size()) {
               index = 0;
            }
            return new InetSocketAddress(brokerHosts.get(index), brokerPort);
         }
      };
   }
}
