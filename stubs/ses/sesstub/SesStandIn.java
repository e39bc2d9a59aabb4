package sesstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for AWS SES (API v2) and for the EC2 instance metadata service that hands out instance-profile
 * credentials, so that the console's e-mail through SES can be run and tested here. One HTTP server answers:
 * <pre>
 * PUT  /latest/api/token                                   a token for the metadata calls
 * GET  /latest/meta-data/iam/security-credentials/         the role name (with that token)
 * GET  /latest/meta-data/iam/security-credentials/{role}   temporary credentials of the role (with that token)
 * POST /v2/email/outbound-emails                           SendEmail, signed with those credentials: its
 *                                                          Authorization header names their access key and it
 *                                                          carries their session token, else 403
 * </pre>
 * Each message sent is kept as the JSON body that SES received, in the file message-N.json (N = 1, 2, ...) of the
 * directory given. Run: {@code java stubs/ses/sesstub/SesStandIn.java [port [directory]]} (8094, ses-mail).
 */
public final class SesStandIn {

    private static final String TOKEN_PATH = "/latest/api/token";
    private static final String CREDENTIALS_PATH = "/latest/meta-data/iam/security-credentials/";
    private static final String SEND_PATH = "/v2/email/outbound-emails";
    private static final String ROLE = "console-mail";

    private final String metadataToken = UUID.randomUUID().toString();
    private final String accessKeyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    private final String secretAccessKey = UUID.randomUUID().toString();
    private final String sessionToken = UUID.randomUUID().toString();
    private final AtomicInteger messages = new AtomicInteger();
    private final Path directory;
    private final HttpServer server;

    private SesStandIn(int port, Path directory) throws IOException {
        this.directory = Files.createDirectories(directory);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on the port (0: any free port) that keeps the messages in the directory.
     */
    public static SesStandIn start(int port, Path directory) throws IOException {
        return new SesStandIn(port, directory);
    }

    public static void main(String[] args) throws IOException {
        final SesStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094,
                Path.of(args.length > 1 ? args[1] : "ses-mail"));
        System.out.println("SES stand-in on http://localhost:" + standIn.port() + ", messages in "
                + standIn.directory.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        if (method.equals("PUT") && path.equals(TOKEN_PATH)) {
            reply(exchange, 200, metadataToken);
        } else if (method.equals("GET") && path.startsWith(CREDENTIALS_PATH)) {
            if (!metadataToken.equals(exchange.getRequestHeaders().getFirst("x-aws-ec2-metadata-token"))) {
                reply(exchange, 401, "");
            } else if (path.equals(CREDENTIALS_PATH)) {
                reply(exchange, 200, ROLE);
            } else if (path.equals(CREDENTIALS_PATH + ROLE)) {
                reply(exchange, 200, String.format("{\"Code\":\"Success\",\"LastUpdated\":\"%s\",\"Type\":\"AWS-HMAC\","
                        + "\"AccessKeyId\":\"%s\",\"SecretAccessKey\":\"%s\",\"Token\":\"%s\",\"Expiration\":\"%s\"}",
                        Instant.now().truncatedTo(ChronoUnit.SECONDS), accessKeyId, secretAccessKey, sessionToken,
                        Instant.now().plus(6, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)));
            } else {
                reply(exchange, 404, "");
            }
        } else if (method.equals("POST") && path.equals(SEND_PATH)) {
            final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.contains("Credential=" + accessKeyId + "/")
                    || !sessionToken.equals(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))) {
                exchange.getResponseHeaders().add("x-amzn-ErrorType", "AccessDeniedException");
                reply(exchange, 403, "{\"message\":\"The request is not signed with the instance-profile credentials\"}");
                return;
            }
            final int n = messages.incrementAndGet();
            Files.write(directory.resolve("message-" + n + ".json"), exchange.getRequestBody().readAllBytes());
            System.out.println("SES stand-in: kept message-" + n + ".json");
            reply(exchange, 200, "{\"MessageId\":\"" + UUID.randomUUID() + "\"}");
        } else {
            reply(exchange, 404, "");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
