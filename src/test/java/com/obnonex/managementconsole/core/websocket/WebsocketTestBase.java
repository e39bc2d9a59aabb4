/*
 * Checks that a user connected over STOMP receives the notification pushed on its own topic when
 * it creates a team through the REST API. Before each test it waits for the broker to report
 * itself available. It then opens a session on the server's random port with the bearer token as
 * the CONNECT passcode, subscribes to the admin's notification destination and collects frames as
 * strings in a queue. Because the subscription may not have reached the broker when subscribe
 * returns, receive repeats the triggering action until a message arrives.
 */
package com.obnonex.managementconsole.core.websocket;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.Logins;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.messaging.converter.StringMessageConverter;
import org.springframework.messaging.simp.broker.AbstractBrokerMessageHandler;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * A STOMP client on /websocket of the started program, signed in with the token in the CONNECT passcode.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class WebsocketTestBase extends ApiTestBase {

    /**
     * Random port chosen by the RANDOM_PORT environment; connect builds the ws URL from it.
     */
    @LocalServerPort
    private int port;

    @Autowired
    private List<AbstractBrokerMessageHandler> brokers;

    @BeforeEach
    void awaitBroker() throws InterruptedException {
        // Only the first broker handler is checked, so the context must hold at least one. The
        // wait lasts at most 100 rounds of 100 ms, about 10 seconds, and the loop then ends
        // without failing.
        for (int i = 0; i < 100 && !brokers.get(0).isBrokerAvailable(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void userReceivesItsNotifications() throws Exception {
        final String token = Logins.adminToken(mockMvc);
        // The admin's numeric id is the suffix of the destination it subscribes to.
        final int admin = userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(Logins.ADMIN_USERNAME).orElseThrow().getId();
        // Waits up to 5 seconds for the CONNECT to complete; get throws TimeoutException
        // otherwise.
        final BlockingQueue<String> received = subscribe(connect("Bearer " + token).get(5, TimeUnit.SECONDS),
                "/topic/public/notifications/" + admin);

        // The message must name the event type and contain the team name prefix.
        assertThat(receive(received, () -> createTeam(token))).contains("\"type\":\"TEAM_CREATED\"", "Pushed");
    }

    protected void createTeam(String token) throws Exception {
        // The nanoTime suffix gives each call a distinct name, since receive may run this several
        // times. The response status is not checked.
        mockMvc.perform(post("/api/teams").header("Authorization", Logins.bearer(token))
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Pushed" + System.nanoTime() + "\"}"));
    }

    protected CompletableFuture<StompSession> connect(String passcode) {
        final WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        // Payloads stay raw JSON text, matching the String payload type declared by subscribe.
        client.setMessageConverter(new StringMessageConverter());
        final StompHeaders headers = new StompHeaders();
        // The token travels in the STOMP CONNECT passcode; the WebSocket handshake headers below
        // are empty.
        headers.setPasscode(passcode);
        return client.connectAsync("ws://localhost:" + port + "/websocket", new WebSocketHttpHeaders(), headers,
                new StompSessionHandlerAdapter() { });
    }

    protected static BlockingQueue<String> subscribe(StompSession session, String destination) {
        // Frames arrive on the client's thread and the test thread polls them from this unbounded
        // queue.
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return String.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                received.add((String) payload);
            }
        });
        return received;
    }

    /**
     * The first message after the action, which is repeated until the subscription has reached the broker.
     */
    protected static String receive(BlockingQueue<String> received, Action action) throws Exception {
        // Up to ten rounds of action plus a one-second poll. If the subscription lands after the
        // second action, the message from the third run is returned.
        for (int i = 0; i < 10; i++) {
            action.run();
            final String message = received.poll(1, TimeUnit.SECONDS);
            if (message != null) {
                return message;
            }
        }
        // fail throws an AssertionError; the return only satisfies the compiler.
        return fail("nothing received");
    }

    /**
     * Unlike Runnable, run may throw checked exceptions such as those from mockMvc.perform.
     */
    interface Action {
        void run() throws Exception;
    }
}
