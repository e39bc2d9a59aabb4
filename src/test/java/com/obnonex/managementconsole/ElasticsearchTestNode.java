package com.obnonex.managementconsole;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

/**
 * A real Elasticsearch 7.10.2 node inside this JVM, started once. Tests take its address with
 * {@link #address()}; {@link #main} runs one on port 9201 for a run of the program (README).
 */
public final class ElasticsearchTestNode {

    private static String address;

    private ElasticsearchTestNode() {
    }

    public static synchronized String address() {
        if (address == null) {
            address = "http://localhost:" + start(freePort(), freePort());
        }
        return address;
    }

    public static void main(String[] args) throws InterruptedException {
        start(9201, 9301);
        Thread.currentThread().join();
    }

    private static int start(int httpPort, int transportPort) {
        // Boot's log4j-to-slf4j would otherwise stop the node from starting its own logging
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.core.impl.Log4jContextFactory");
        ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
        runner.onBuild((number, settings) -> settings
                .put("http.port", httpPort)
                .put("transport.port", transportPort)
                .put("discovery.type", "single-node")
                .putList("node.roles", "master", "data", "ingest"));
        try {
            runner.build(ElasticsearchClusterRunner.newConfigs().numOfNode(1).disableESLogger()
                    .clusterName("management-console").basePath(Files.createTempDirectory("es").toString()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        runner.ensureYellow();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                runner.close();
            } catch (IOException e) {
                // the JVM ends anyway
            }
            runner.clean();
        }));
        return httpPort;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
