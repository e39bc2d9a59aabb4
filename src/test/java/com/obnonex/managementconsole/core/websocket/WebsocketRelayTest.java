package com.obnonex.managementconsole.core.websocket;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.junit.jupiter.api.AfterAll;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The relay broker mode: /topic goes through an outside STOMP broker over TLS, here an embedded Artemis with a
 * STOMP TLS acceptor and a self-signed certificate that the JVM trusts.
 */
@DirtiesContext
class WebsocketRelayTest extends WebsocketTestBase {

    private static EmbeddedActiveMQ broker;

    @DynamicPropertySource
    static void startBroker(DynamicPropertyRegistry registry) throws Exception {
        final Path dir = Files.createTempDirectory("broker");
        final String store = dir.resolve("broker.p12").toString();
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "broker", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store, "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", store);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final ConfigurationImpl configuration = new ConfigurationImpl();
        configuration.setBrokerInstance(dir.toFile());
        configuration.setPersistenceEnabled(false).setSecurityEnabled(false).addAcceptorConfiguration("stomp-tls",
                "tcp://localhost:" + port + "?protocols=STOMP;sslEnabled=true;keyStorePath=" + store + ";keyStorePassword=changeit");
        broker = new EmbeddedActiveMQ().setConfiguration(configuration);
        broker.start();
        registry.add("obnonex.websocket.broker", () -> "relay");
        registry.add("obnonex.websocket.broker.hosts", () -> "localhost");
        registry.add("obnonex.websocket.broker.port", () -> port);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }
}
