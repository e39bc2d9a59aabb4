/*
 * Pushes newly stored notification envelopes to their subscribers over websocket by polling the
 * envelope repository at the rate in obnonex.notifications.push.interval. currentMaxEnvelopeId is
 * a shared cursor: it is seeded at startup and advanced after each send, so each poll fetches only
 * envelopes with a higher id. The bean exists only when obnonex.websocket.broker is "simple" and
 * the test profile is off.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.core.websocket.WebsocketService;
import com.obnonex.managementconsole.domain.notification.Envelope;
import com.obnonex.managementconsole.domain.notification.EnvelopeRepository;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile("!test")
@ConditionalOnProperty(
        name = "obnonex.websocket.broker", havingValue = "simple"
)
public class WebsocketNotificationTask {
    private static final Logger LOG = LoggerFactory.getLogger(WebsocketNotificationTask.class);

    private static final String TOPIC_USER_DESTINATION_TEMPLATE = "/topic/%s/notifications/";

    @Autowired
    private EnvelopeRepository envelopeRepository;
    @Autowired
    private WebsocketService websocketService;

    /**
     * Highest envelope id already handled. A value of 0 means none, so the first poll fetches
     * every envelope with a positive id.
     */
    int currentMaxEnvelopeId = 0;

    @PostConstruct
        // Initialise the max envelope id on startup
    void initialiseMaxEnvelopeId(){
        // Seeding with the stored maximum keeps envelopes created before startup from being
        // pushed. An empty repository leaves the cursor at 0.
        envelopeRepository.findMaxEnvelopeId()
                .ifPresent(max -> currentMaxEnvelopeId = max);
    }

    @Scheduled(
            fixedRateString = "${obnonex.notifications.push.interval}"
    )
    public void sendNewNotifications() {
        List<Envelope> envelopes = envelopeRepository.findEnvelopesByIdGreaterThan(currentMaxEnvelopeId);
        if (envelopes.size() > 0) {
            LOG.trace("Found new notifications to send {}", envelopes);
            envelopes.forEach(envelope -> {
                // The destination is the template constant with the subscriber id appended
                // directly after it.
                websocketService.sendNotification(
                        TOPIC_USER_DESTINATION_TEMPLATE + envelope.getSubscriber().getId(),
                        envelope
                );
                // The cursor only moves upward, so result order does not matter: starting from 10,
                // envelopes 11, 13, 12 leave it at 13. It is updated after each send. If a send
                // throws, the loop stops, and that envelope is fetched again on the next poll
                // unless one with a higher id was already sent.
                if(envelope.getId() > currentMaxEnvelopeId){
                    currentMaxEnvelopeId = envelope.getId();
                }
            });
        }
    }
}
