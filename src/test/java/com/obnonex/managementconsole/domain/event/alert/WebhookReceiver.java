/*
 * Holds a local HTTP endpoint whose URL is fixed when the class is loaded, because the static URL
 * field is set by start(). Request bodies go into a queue that the tests clear before a run and
 * poll afterwards. One server serves every test in the JVM.
 */
package com.obnonex.managementconsole.domain.event.alert;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A local HTTP server that takes the webhook calls of this JVM: it keeps each POST body and answers 204.
 */
final class WebhookReceiver {

    /**
     * A blocking, thread-safe queue, because the server's handler thread adds bodies while a test
     * thread polls them with a timeout.
     */
    static final BlockingQueue<String> BODIES = new LinkedBlockingQueue<>();

    private static final String URL = start();

    private WebhookReceiver() {
    }

    static String url() {
        return URL;
    }

    private static String start() {
        try {
            // Port 0 lets the operating system choose a free port, and backlog 0 leaves the queue
            // length to the system default.
            final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/webhook", exchange -> {
                BODIES.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 means the 204 is sent without a response body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            server.start();
            // Built from the port actually bound, since port 0 only picks one during create.
            return "http://localhost:" + server.getAddress().getPort() + "/webhook";
        } catch (IOException e) {
            // A checked exception cannot leave a static initialiser, so it is wrapped; loading the
            // class then fails with an ExceptionInInitializerError.
            throw new UncheckedIOException(e);
        }
    }
}
