/*
 * Sends event alerts, and errors of the alerting run, to the webhook addresses: each address gets
 * an HTTP POST with a JSON body. The addresses come from the property obnonex.webhook.urls (comma
 * separated, empty by default, so nothing is sent). An address that fails is logged and the others
 * are still called.
 */
package com.obnonex.managementconsole.domain.webhook;

import com.obnonex.managementconsole.core.serialization.CustomSerializer;
import com.obnonex.managementconsole.domain.event.alert.EventAlert;

import armrlang.api.core.ArmrSeverity;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

@Service
public class WebhookSenderService {

    private static final Logger LOG = LoggerFactory.getLogger(WebhookSenderService.class);

    private final RestClient restClient = RestClient.create();

    @Value("${obnonex.webhook.urls:}")
    private List<String> urls;

    /**
     * The body is the alert as stored in its notification.
     */
    public void sendEventAlert(EventAlert alert) {
        send(CustomSerializer.toJsonStringOrDefault(alert));
    }

    /**
     * The body is {"severity": ..., "error": ...}.
     */
    public void sendEventAlertError(ArmrSeverity severity, String error) {
        send(CustomSerializer.toJsonStringOrDefault(Map.of("severity", severity, "error", String.valueOf(error))));
    }

    private void send(String body) {
        for (String url : urls) {
            try {
                restClient.post().uri(url).contentType(MediaType.APPLICATION_JSON).body(body).retrieve().toBodilessEntity();
            } catch (RestClientException e) {
                LOG.error(String.format("Webhook %s could not be called.", url), e);
            }
        }
    }
}
