package com.obnonex.managementconsole.core.websocket;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;

/**
 * A real STOMP broker over TLS for the relay mode: an embedded Apache Artemis whose STOMP acceptor uses a new
 * self-signed certificate for localhost, kept in broker.p12 (password changeit), which is also the console's trust
 * store. {@link #main} runs one on port 61614 for a run of the program (README).
 */
public final class StompTlsBroker {

    static final String PASSWORD = "changeit";

    private StompTlsBroker() {
    }

    /**
     * Starts the broker with its files in dir (a certificate made there before is kept) and answers the trust store.
     */
    static Path start(int port, Path dir) throws Exception {
        final Path store = dir.resolve("broker.p12");
        if (Files.notExists(store)) {
            final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "broker", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-validity", "365", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        final ConfigurationImpl configuration = new ConfigurationImpl();
        configuration.setBrokerInstance(dir.toFile());
        configuration.setPersistenceEnabled(false).setSecurityEnabled(false).addAcceptorConfiguration("stomp-tls",
                "tcp://localhost:" + port + "?protocols=STOMP;sslEnabled=true;keyStorePath=" + store + ";keyStorePassword=" + PASSWORD);
        new EmbeddedActiveMQ().setConfiguration(configuration).start();
        return store;
    }

    public static void main(String[] args) throws Exception {
        final Path dir = Files.createDirectories(Path.of("target", "stomp-broker"));
        System.out.println("STOMP over TLS on localhost:61614, trust store " + start(61614, dir).toAbsolutePath());
        Thread.currentThread().join();
    }
}
