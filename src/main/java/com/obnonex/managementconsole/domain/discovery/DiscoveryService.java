/*
 * API discovery. The read methods pass a DiscoveryFilter to the discovery repository. The update
 * methods change a stored discovery switch and then send a notification: the global switch is kept
 * in SystemSettingService's agent settings, read through its cached load, and the per-application
 * switch is each application's own discoveryEnabled field.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.systemsetting.AgentSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * API discovery: the endpoints of each instance's latest run, and the switches that tell agents
 * whether to discover.
 */
@Service
public class DiscoveryService {

    @Autowired
    private ElasticsearchDiscoveryRepository discoveryRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private NotificationService notificationService;

    public Page<DiscoveredEndpoint> search(DiscoveryFilter filter, Pageable pageable) throws IOException {
        return discoveryRepository.search(filter, pageable);
    }

    public List<DiscoveredEndpoint> getAllUniqueEndpoints() throws IOException {
        // Uses a filter with no fields set.
        return discoveryRepository.findUniqueEndpoints(new DiscoveryFilter());
    }

    public List<DiscoveredEndpoint> getUniqueEndpointsByApplicationId(Integer applicationId) throws IOException {
        DiscoveryFilter filter = new DiscoveryFilter();
        // Filters the unique endpoints to a single application id.
        filter.setApplicationId(applicationId);
        return discoveryRepository.findUniqueEndpoints(filter);
    }

    public long countUniqueEndpoints() throws IOException {
        // Counts by loading the whole unique-endpoint list, so the cost grows with the number of
        // endpoints.
        return getAllUniqueEndpoints().size();
    }

    public DiscoverySettings getSettings() {
        // Reads the cached agent settings, so it returns whatever value that cache currently
        // holds.
        return new DiscoverySettings(systemSettingService.loadAgentSettings_cached().getDiscoveryEnabled());
    }

    /**
     * The global switch, which agents follow in their next status reply; anything but DISABLED is
     * announced as enabled.
     */
    public void updateSettings(DiscoverySettings discoverySettings) {
        // Rebuilds AgentSettings from the cached copy, so the events batch size is carried over
        // and only the discovery switch changes.
        AgentSettings agentSettings = systemSettingService.loadAgentSettings_cached();
        systemSettingService.updateAgentSettings(new AgentSettings(agentSettings.getEventsBatchSize(), discoverySettings.getDiscoveryEnabled()));
        // Runs after the update, so no notification is sent if the update throws.
        notificationService.sendDiscoveryUpdatedNotification(discoverySettings.getDiscoveryEnabled() == DiscoveryEnabled.DISABLED
                ? NotificationType.DISCOVERY_DISABLED : NotificationType.DISCOVERY_ENABLED);
    }

    /**
     * Both lists are handled in one transaction, so the loaded applications are managed and their
     * flag changes are written at commit without an explicit save. Enabling runs first, so an id
     * present in both lists ends up disabled and appears in both notifications.
     */
    @Transactional
    public void updateApplications(DiscoveryApplicationSettings settings) {
        updateApplications(settings.getApplicationIdsToEnable(), DiscoveryEnabled.ENABLED, NotificationType.DISCOVERY_APPLICATIONS_ENABLED);
        updateApplications(settings.getApplicationIdsToDisable(), DiscoveryEnabled.DISABLED, NotificationType.DISCOVERY_APPLICATIONS_DISABLED);
    }

    private void updateApplications(List<Integer> applicationIds, DiscoveryEnabled discoveryEnabled, NotificationType notificationType) {
        // A null or empty list changes nothing and sends no notification.
        if (CollectionUtils.isEmpty(applicationIds)) {
            return;
        }
        // Unknown or deleted ids are skipped without error, so the notification lists only the
        // applications actually found.
        List<Application> applications = applicationRepository.findAllByIdInAndDeletedFalse(applicationIds);
        applications.forEach(application -> application.setDiscoveryEnabled(discoveryEnabled));
        // No notification is sent when none of the ids matched an application.
        if (!applications.isEmpty()) {
            notificationService.sendDiscoveryApplicationsUpdatedNotification(applications, notificationType);
        }
    }
}
