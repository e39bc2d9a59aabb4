package com.obnonex.managementconsole.core.websocket;

import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;
import com.obnonex.managementconsole.domain.notification.Envelope;
import com.obnonex.managementconsole.domain.report.EnvironmentReport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheManager = "notificationCacheManager")
public class WebsocketService {

    @Autowired
    private WebsocketSenderService sender;

    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;

    /**
     * Send the argument notification envelope to specified topic and cache it.
     * Caching will prevent multiple transmission of the same Envelope.
     *
     * @param topic    for the envelope transmission
     * @param envelope to transmit
     */
    // The key holds the tenant too: two tenants' envelopes may have the same id.
    @Cacheable(cacheNames = "notificationsCache", key = "{@tenantIdentifierResolver.resolveCurrentTenantIdentifier(), #envelope.id}", sync = true)
    public Envelope sendNotification(String topic, Envelope envelope) {
        // The topic is a format pattern whose placeholder takes the current tenant id, for example
        // "/topic/%s/x" with tenant "t1" becomes "/topic/t1/x".
        sender.send(String.format(topic, tenantIdentifierResolver.resolveCurrentTenantIdentifier()), envelope);
        return envelope;
    }

    public void sendEnvironmentReport(EnvironmentReport environmentReport) {
        sender.send(String.format("/topic/%s/environment", tenantIdentifierResolver.resolveCurrentTenantIdentifier()), environmentReport);
    }
}
