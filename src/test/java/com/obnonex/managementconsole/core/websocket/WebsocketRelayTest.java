/*
 * Runs the base class's websocket tests with the console relaying to a STOMP broker over TLS,
 * which is started on a free port before the context starts.
 */
package com.obnonex.managementconsole.core.websocket;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The relay broker mode: /topic goes through an outside STOMP broker over TLS, whose certificate the JVM trusts.
 */
@DirtiesContext
class WebsocketRelayTest extends WebsocketTestBase {

    @DynamicPropertySource
    static void startBroker(DynamicPropertyRegistry registry) throws Exception {
        // Binding port 0 gives a free port; the socket is closed again so the broker can take that
        // port.
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Path trustStore = StompTlsBroker.start(port, Files.createTempDirectory("broker"));
        // Set as JVM-wide system properties before the context starts, so the relay's TLS client
        // trusts the broker's self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", StompTlsBroker.PASSWORD);
        registry.add("obnonex.websocket.broker", () -> "relay");
        registry.add("obnonex.websocket.broker.hosts", () -> "localhost");
        registry.add("obnonex.websocket.broker.port", () -> port);
    }
}
