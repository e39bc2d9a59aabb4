/*
 * Checks that STOMP clients connected with a bearer token receive what task beans push, and that
 * connections without a valid token fail. The task beans are built fresh through the context's
 * bean factory and called directly by the test.
 */
package com.obnonex.managementconsole.core.websocket;

import com.obnonex.managementconsole.Logins;
import com.obnonex.managementconsole.core.scheduled.EnvironmentReportTask;
import com.obnonex.managementconsole.core.scheduled.WebsocketNotificationTask;
import com.obnonex.managementconsole.domain.notification.Envelope;
import com.obnonex.managementconsole.domain.notification.EnvelopeRepository;
import com.obnonex.managementconsole.domain.notification.Notification;
import com.obnonex.managementconsole.domain.notification.NotificationRepository;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import armrlang.api.core.ArmrSeverity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebsocketTest extends WebsocketTestBase {

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private NotificationRepository notificationRepository;

    @Autowired
    private EnvelopeRepository envelopeRepository;

    @Test
    void environmentReportIsPushedByItsTask() throws Exception {
        final BlockingQueue<String> received = subscribe(connect(Logins.bearer(Logins.adminToken(mockMvc))).get(5, TimeUnit.SECONDS),
                "/topic/public/environment");
        // createBean makes a new instance with its dependencies injected, so the test can invoke
        // the task itself.
        final EnvironmentReportTask task = context.getAutowireCapableBeanFactory().createBean(EnvironmentReportTask.class);

        assertThat(receive(received, task::sendEnvironmentReportTask)).contains("\"elasticsearch\":{\"status\":\"AVAILABLE\"}");
    }

    /**
     * With the simple broker, envelopes that another node stored reach this node's clients through the polling task.
     */
    @Test
    void envelopesOfAnotherNodeArePushedByThePollingTask() throws Exception {
        final String token = Logins.adminToken(mockMvc);
        final UserAccount admin = userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(Logins.ADMIN_USERNAME).orElseThrow();
        final BlockingQueue<String> received = subscribe(connect("Bearer " + token).get(5, TimeUnit.SECONDS),
                "/topic/public/notifications/" + admin.getId());
        // A team created through the API must first produce a message on the subscription, which
        // shows the subscription is live before the envelope below is stored.
        receive(received, () -> createTeam(token));
        final WebsocketNotificationTask task = context.getAutowireCapableBeanFactory().createBean(WebsocketNotificationTask.class);
        final String marker = "stored elsewhere " + System.nanoTime();
        // Stored straight into the repositories, as another node would leave it, rather than
        // through this node's own sending. The marker makes the resulting message easy to
        // recognise.
        envelopeRepository.save(new Envelope(notificationRepository.save(
                new Notification(NotificationType.TEAM_CREATED, ArmrSeverity.LOW, null, marker, null)), admin));

        task.sendNewNotifications();

        String message;
        // Skips other messages, waiting up to five seconds for each. The loop ends at the marked
        // message or at a timeout; on a timeout message is null and the assertion fails.
        do {
            message = received.poll(5, TimeUnit.SECONDS);
        } while (message != null && !message.contains(marker));
        assertThat(message).contains(marker);
    }

    @Test
    void connectWithoutValidTokenIsRefused() {
        // A refused handshake surfaces as an ExecutionException from the future, both with no
        // token and with a malformed one.
        assertThrows(ExecutionException.class, () -> connect(null).get(5, TimeUnit.SECONDS));
        assertThrows(ExecutionException.class, () -> connect("Bearer not.a.token").get(5, TimeUnit.SECONDS));
    }
}
