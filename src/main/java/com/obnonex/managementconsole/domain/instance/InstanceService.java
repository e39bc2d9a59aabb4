/*
 * Loads, updates, deletes and purges instances inside transactions, and sends notifications and
 * user-action log entries for the changes. Reads go through the instance repository and then
 * through setInstanceAvailability, so callers get a computed online flag. Updates change managed
 * entities in place and rely on the surrounding transaction to persist them at commit, with no
 * call to save. An unknown instance or application id raises ResourceNotFoundException.
 */
package com.obnonex.managementconsole.domain.instance;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InstanceService {
    private static final Logger LOG = LoggerFactory.getLogger(InstanceService.class);

    /**
     * The two values are multiplied in setInstanceAvailability to give the maximum age, in
     * seconds, that an instance's last status call may have for it to count as online.
     */
    @Value("${obnonex.instance.status.default.poll.interval}")
    Integer instanceStatusDefaultPollInterval;

    @Value("${obnonex.instance.availability.status.missing.count}")
    Integer instanceAvailabilityStatusMissingCount;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private UserActionLogger<Instance> logger;

    public Instance load(Integer id) {
        Instance instance = instanceRepository.findByIdWithContainerAndPlatformAndApplication(id)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", id)));
        setInstanceAvailability(instance);
        return instance;
    }

    /**
     * An instance that has never made a status call is offline. Otherwise it is online when its
     * last call is no older than interval times missing count. With interval 30 and count 3, a
     * call 90 seconds ago counts as online and one 91 seconds ago as offline.
     */
    public void setInstanceAvailability(Instance instance) {
        if (instance.getLastStatusCallDate() == null) {
            instance.setOnline(false);
        } else {
            instance.setOnline(instance.getLastStatusCallSecondsAgo() <= (instanceStatusDefaultPollInterval * instanceAvailabilityStatusMissingCount));
        }
    }

    /**
     * Applies exactly one change per request, checked in the order alias, undelete, application
     * id, so a request that carries several gets only the first. A request with none of them is
     * logged as a warning, and the instance is returned unchanged apart from its online flag.
     */
    @Transactional
    public Instance updateApplicationAndStatus(Integer instanceId, UpdateInstanceRequest request) {
        Instance instance = instanceRepository.findByIdWithContainerAndPlatformAndApplication(instanceId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", instanceId)));

        setInstanceAvailability(instance);

        if (request.getAlias().isPresent()) {
            renameInstance(request, instance);
        } else if (request.isUndelete()) {
            undeleteInstance(instance);
        } else if (request.getApplicationId() != null) {
            assignInstance(instance, request.getApplicationId());
        } else {
            LOG.warn("Error updating Instance {} as the request is misformed, applicationId: {}, undelete: {}, alias: {}",
                    instanceId,
                    request.getApplicationId(),
                    request.isUndelete(),
                    request.getAlias()
            );
        }

        return instance;
    }

    private void renameInstance(final UpdateInstanceRequest request, final Instance instance) {
        // Records the name shown before the rename: the current alias if one is set, otherwise the
        // original name. For example, alias null and name svc-a give previousName svc-a.
        instance.setPreviousName(instance.getAlias() != null ? instance.getAlias() : instance.getName());
        instance.setAlias(request.getAlias().get());
        notificationService.sendInstanceNotification(instance, NotificationType.INSTANCE_ALIAS_UPDATED);
    }

    private void undeleteInstance(final Instance instance) {
        // Undeleting leaves the application reference as it is but resets the status to
        // UNASSIGNED.
        instance.setDeleted(false);
        instance.setStatus(InstanceStatus.UNASSIGNED);
        notificationService.sendNotification(instance, NotificationType.INSTANCE_UNDELETED);
        logger.logInstanceUndeleted(LOG, instance);
    }

    private void assignInstance(final Instance instance, Integer applicationId) {
        // Looked up first, so an unknown application id throws before the instance is touched.
        Application application = applicationRepository.findById(applicationId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", applicationId)));

        // Reported before the overwrite below, so the log entry names the previous application.
        if (instance.getApplication() != null) {
            notificationService.sendNotification(instance, NotificationType.INSTANCE_UNASSIGNED);
            logger.logInstanceUnassigned(LOG, instance, instance.getApplication());
        }

        instance.setApplication(application);
        // A newly assigned instance starts as RULES_UPDATE_PENDING, which is one of
        // InstanceStatus.ASSIGNED.
        instance.setStatus(InstanceStatus.RULES_UPDATE_PENDING);
        notificationService.sendInstanceNotification(instance, NotificationType.INSTANCE_ASSIGNED);
        logger.logInstanceAssigned(LOG, instance, application);
    }

    public List<Instance> getAllByFilter(InstanceFilter filter) {
        List<Instance> instances = instanceRepository.findByFilter(filter);
        // Computed after fetching, so every returned instance carries an online flag.
        instances.forEach(this::setInstanceAvailability);
        return instances;
    }

    @Transactional
    public void purgeOfflineInstances() {
        // Only non-deleted applications with a purge interval take part; when there are none, the
        // method returns before any instance query.
        Set<Application> applications = applicationRepository.findAllByDeletedFalseAndPurgeIntervalInHoursNotNull();
        LOG.info("Found {} applications with purge of offline Agents configured", applications.size());

        if (applications.isEmpty()) {
            return;
        }

        // Captured once, so every instance in this run is compared against the same cutoff.
        ZonedDateTime now = ZonedDateTime.now();

        for (Application application : applications) {
            InstanceFilter filter = new InstanceFilter();
            filter.setApplicationId(application.getId());
            filter.setDeleted(false);
            List<Instance> instances = instanceRepository.findByFilter(filter);

            // Purges an instance whose last status call is older than its application's interval.
            // With 24 hours, a last call 25 hours ago is purged and one 23 hours ago is kept.
            // Instances that never made a call are kept.
            instances.stream()
                    .filter(instance -> instance.getLastStatusCallDate() != null
                            && instance.getLastStatusCallDate().plusHours(application.getPurgeIntervalInHours()).isBefore(now))
                    .forEach(instance -> {
                        LOG.info("Purging Agent {}", instance.getId());
                        instance.setDeleted(true);
                        // A purged instance is both flagged deleted and detached from its
                        // application.
                        instance.setApplication(null);
                        notificationService.sendInstanceAutoPurgeNotification(instance);
                    });
        }
        LOG.info("Done purging offline Agents");
    }

    @Transactional
    public void deleteInstancesByIds(List<Integer> instanceIds) {
        // Each id must exist. An unknown id throws ResourceNotFoundException, which is unchecked,
        // so the transaction rolls back the instances this loop has already marked.
        instanceIds.forEach(instanceId -> {
            var instance = instanceRepository.findByIdWithContainerAndPlatform(instanceId)
                    .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", instanceId)));

            instance.setApplication(null);
            instance.setDeleted(true);
            logger.logEntityDeleted(LOG, instance);
        });
        // A single notification covers the whole list and is sent only after every id has been
        // found and marked.
        notificationService.sendInstancesDeletedNotification(instanceIds);
    }

    @Transactional
    public void updateDiscoverySettings(Integer instanceId, DiscoveryEnabled discoveryEnabled) {
        // load throws for an unknown id and also sets the online flag before the change is
        // notified.
        Instance instance = load(instanceId);
        instance.setDiscoveryEnabled(discoveryEnabled);
        notificationService.sendNotification(instance, NotificationType.INSTANCE_DISCOVERY_UPDATED);
        logger.logEntityUpdated(LOG, instance);
    }
}
