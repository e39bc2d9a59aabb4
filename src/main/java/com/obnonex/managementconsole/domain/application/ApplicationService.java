/*
 * Manages applications: creating, updating and soft deleting them, handling their application
 * keys, assigning instances, attaching and detaching policies, and changing discovery settings.
 * The inherited repository handles name and key lookups and saves, and ApplicationRepositoryCustom
 * runs the filtered list queries. Team and policy ids from requests are resolved through their own
 * repositories. Every method that changes data ends by sending a NotificationService message, and
 * most also record a UserActionLogger entry. The class-level @Transactional wraps each public
 * call, so the entity changes made in one call commit together.
 */
package com.obnonex.managementconsole.domain.application;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.email.TemplateService;
import com.obnonex.managementconsole.domain.instance.ApplicationInstance;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceFilter;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.PolicyRepository;
import com.obnonex.managementconsole.domain.systemsetting.McAddressSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.team.TeamRepository;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApplicationService extends BaseCrudService<Application, ApplicationRequest, ApplicationRepository> {
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationService.class);

    @Autowired
    private InstanceRepository instanceRepository;

    /**
     * Used for filtered queries that skip deleted rows, while the inherited repository is used for
     * name and key lookups and saves.
     */
    @Autowired
    private ApplicationRepositoryCustom applicationRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private TemplateService templateService;

    /**
     * Records create, update, delete and key events for applications, written through this class's
     * LOG.
     */
    @Autowired
    private UserActionLogger<Application> logger;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private PolicyRepository policyRepository;

    @Autowired
    private TeamRepository teamRepository;

    /**
     * Application names must be unique among non-deleted applications, ignoring case, so "Billing"
     * is rejected while a live "billing" exists. A team or policy id that does not resolve aborts
     * the call before anything is saved. Each new application gets a random UUID key that starts
     * enabled.
     */
    public CreateEntityResponse<Integer> create(final ApplicationRequest request) {
        if (repository.findTopByNameIgnoreCaseAndDeletedFalse(request.getName()).isPresent()) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_APPLICATION,
                    String.format("A %s with the name '%s' already exists.", "application", request.getName()));
        }
        final Application application = new Application(request);
        request.getTeamId().ifPresent(teamId -> application.setTeam(teamRepository.findById(teamId).orElseThrow(
                () -> new ResourceNotFoundException(String.format("Team with id '%d' doesn't exist.", teamId)))));
        request.getPolicyId().ifPresent(policyId -> application.setPolicy(loadPolicy(policyId)));
        request.getDiscoveryEnabled().ifPresent(discoveryEnabled -> application.setDiscoveryEnabled(discoveryEnabled));
        application.setApplicationKey(UUID.randomUUID().toString());
        application.setAppKeyEnabled(true);
        final Application savedApplication = repository.save(application);
        logger.logEntityCreated(LOG, savedApplication);
        notificationService.sendApplicationNotification(savedApplication, NotificationType.APPLICATION_CREATED);
        return new CreateEntityResponse<>(savedApplication);
    }

    /**
     * Shared by create, update and the policy attach and detach paths, so an unknown policy id
     * fails with ResourceNotFoundException in all of them.
     */
    private Policy loadPolicy(int policyId) {
        return policyRepository.findById(policyId).orElseThrow(
                () -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", policyId)));
    }

    /**
     * Builds the properties file from the load balancer agent host and port in system settings
     * plus this application's key, so the file changes after the key is regenerated.
     */
    public byte[] generateObnonexPropertiesFile(Integer applicationId) {
        final Application application = load(applicationId);
        McAddressSettings settings = systemSettingService.loadMcAddressSettings();
        return templateService.generateObnonexPropertiesFile(settings.getLbAgentHost(), settings.getLbAgentPort(),
                application.getApplicationKey());
    }

    /**
     * Override hook of BaseCrudService.
     */
    @Override
    protected void updateFields(Application existing, ApplicationRequest request) {
        // The name clash is ignored when the match is the application being updated. For example,
        // renaming id 5 from "Billing" to "billing" finds id 5 itself and passes.
        Optional<Application> existingApplication = repository.findTopByNameIgnoreCaseAndDeletedFalse(request.getName());
        if (existingApplication.isPresent() && !existingApplication.get().getId().equals(existing.getId())) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_APPLICATION,
                    String.format("A %s with the name '%s' already exists.", "application", request.getName()));
        }
        existing.setName(request.getName());
        existing.setDescription(request.getDescription());
        existing.setDatabase(request.getDatabase());
        // Discovery is kept when the request leaves it absent, but an absent purge interval or
        // policy below clears the stored value to null.
        request.getDiscoveryEnabled().ifPresent(discoveryEnabled -> existing.setDiscoveryEnabled(discoveryEnabled));
        request.getPurgeIntervalInHours().ifPresentOrElse(
                purgeInterval -> existing.setPurgeIntervalInHours(purgeInterval),
                () -> existing.setPurgeIntervalInHours(null));
        request.getPolicyId().ifPresentOrElse(policyId -> existing.setPolicy(loadPolicy(policyId)),
                () -> existing.setPolicy(null));
        // Without APPLICATIONS_EDIT the team is left unchanged whatever the request holds. With
        // it, an absent team id removes the team.
        if (userHasPermission(Permission.APPLICATIONS_EDIT)) {
            request.getTeamId().ifPresentOrElse(
                    teamId -> existing.setTeam(teamRepository.findById(teamId).orElseThrow(
                            () -> new ResourceNotFoundException(String.format("Team with id '%d' doesn't exist.", teamId)))),
                    () -> existing.setTeam(null));
        }
        notificationService.sendApplicationNotification(existing, NotificationType.APPLICATION_UPDATED);
    }

    public ApplicationKey getApplicationKey(Integer applicationId) {
        final Application application = load(applicationId);
        return new ApplicationKey(application.isAppKeyEnabled(), application.getApplicationKey());
    }

    /**
     * Only the enabled flag is taken from the request. The key string in it is ignored, and the
     * stored key is returned.
     */
    public ApplicationKey updateApplicationKey(Integer applicationId, ApplicationKey updatedApplicationKey) {
        final Application application = load(applicationId);
        application.setAppKeyEnabled(updatedApplicationKey.isAppKeyEnabled());
        final ApplicationKey appKey = new ApplicationKey(application.isAppKeyEnabled(), application.getApplicationKey());
        notificationService.sendApplicationKeyNotification(application, appKey, NotificationType.APPLICATION_KEY_UPDATED);
        return appKey;
    }

    /**
     * Replaces the old key and re-enables it, so a key that had been disabled works again under
     * its new value.
     */
    public ApplicationKey regenerateApplicationKey(Integer applicationId) {
        final Application application = load(applicationId);
        final String newAppKey = UUID.randomUUID().toString();
        application.setApplicationKey(newAppKey);
        application.setAppKeyEnabled(true);
        logger.logAppKeyUpdated(LOG, application);
        final ApplicationKey appKey = new ApplicationKey(application.isAppKeyEnabled(), application.getApplicationKey());
        notificationService.sendApplicationKeyNotification(application, appKey, NotificationType.APPLICATION_KEY_UPDATED);
        return appKey;
    }

    public List<Application> loadAll(ApplicationFilter filter) {
        return applicationRepository.findByFilterAndDeletedFalse(filter);
    }

    /**
     * Soft delete: the row is kept and marked deleted. It is refused with IllegalArgumentException
     * while any instance is still assigned to the application.
     */
    @Override
    public void delete(Integer applicationId) {
        final Application application = repository.findById(applicationId).orElseThrow(
                () -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", applicationId))
        );
        final List<ApplicationInstance> instances = instanceRepository.
                findByApplicationIds(Collections.singletonList(applicationId));
        if (instances != null && !instances.isEmpty()) {
            throw new IllegalArgumentException(String.format("Application '%d' has assigned instances and cannot be deleted.", applicationId));
        }
        application.setDeleted(true);
        logger.logEntityDeleted(LOG, application);
        notificationService.sendApplicationNotification(application, NotificationType.APPLICATION_DELETED);
    }

    /**
     * Matches only keys whose enabled flag is true, so a disabled key gives an empty Optional.
     */
    public Optional<Application> findByApplicationKeyAndAppKeyEnabledTrue(String applicationKey) {
        return repository.findByApplicationKeyAndAppKeyEnabledTrue(applicationKey);
    }

    /**
     * The assign list is processed before the unassign list. An instance id present in both ends
     * up unassigned.
     */
    public void updateInstances(Integer applicationId, AssignInstancesRequest request) {
        final Application application = load(applicationId);
        assign(request.getAssign(), Optional.of(application));
        assign(request.getUnassign(), Optional.empty());
        logger.logEntityUpdated(LOG, application);
        notificationService.sendApplicationNotification(application, NotificationType.APPLICATION_UPDATED);
    }

    /**
     * An empty Optional means unassign. The list must be non-null. Ids that match no non-deleted
     * instance are skipped without error. Every matched instance is set to RULES_UPDATE_PENDING
     * and gets one notification.
     */
    private void assign(List<Integer> instanceIds, Optional<Application> application) {
        if (instanceIds.isEmpty()) {
            return;
        }
        InstanceFilter filter = new InstanceFilter();
        filter.setInstanceIds(instanceIds);
        filter.setDeleted(false);
        for (Instance instance : instanceRepository.findByFilter(filter)) {
            instance.setStatus(InstanceStatus.RULES_UPDATE_PENDING);
            if (application.isPresent()) {
                instance.setApplication(application.get());
                notificationService.sendInstanceNotification(instance, NotificationType.INSTANCE_ASSIGNED);
            } else {
                instance.setApplication(null);
                notificationService.sendInstanceNotification(instance, NotificationType.INSTANCE_UNASSIGNED);
            }
        }
    }

    /**
     * Attach runs before detach, so an application id in both sets ends up with no policy. An
     * absent or empty set skips its step.
     */
    public void updateApplicationsOnPolicy(int policyId, Optional<Set<Integer>> applicationsToAttach, Optional<Set<Integer>> applicationsToDetach) {
        Policy policy = loadPolicy(policyId);
        applicationsToAttach.ifPresent(applicationIds -> attachPolicyToApplications(policy, applicationIds));
        applicationsToDetach.ifPresent(applicationIds -> detachPolicyFromApplications(policy, applicationIds));
    }

    /**
     * Deleted or unknown ids drop out through loadAll. One notification covers the whole batch.
     */
    private void attachPolicyToApplications(Policy policy, Set<Integer> applicationIds) {
        if (applicationIds.isEmpty()) {
            return;
        }
        ApplicationFilter filter = new ApplicationFilter();
        filter.setApplicationIds(applicationIds);
        List<Application> applications = loadAll(filter);
        for (Application application : applications) {
            application.setPolicy(policy);
            logger.logEntityUpdated(LOG, application);
        }
        notificationService.sendApplicationsUpdatedNotification(policy, NotificationType.POLICY_APPLIED, applications);
    }

    /**
     * Sets the policy to null on each matched application, without checking whether it currently
     * holds this policy.
     */
    private void detachPolicyFromApplications(Policy policy, Set<Integer> applicationIds) {
        if (applicationIds.isEmpty()) {
            return;
        }
        ApplicationFilter filter = new ApplicationFilter();
        filter.setApplicationIds(applicationIds);
        List<Application> applications = loadAll(filter);
        for (Application application : applications) {
            application.setPolicy(null);
            logger.logEntityUpdated(LOG, application);
        }
        notificationService.sendApplicationsUpdatedNotification(policy, NotificationType.POLICY_DETACHED, applications);
    }

    /**
     * Any value other than ENABLED sends the disabled notification type.
     */
    public void updateDiscoverySettings(Integer applicationId, DiscoveryEnabled discoveryEnabled) {
        Application application = load(applicationId);
        application.setDiscoveryEnabled(discoveryEnabled);
        notificationService.sendDiscoveryApplicationsUpdatedNotification(Collections.singletonList(application),
                discoveryEnabled.equals(DiscoveryEnabled.ENABLED) ? NotificationType.DISCOVERY_APPLICATIONS_ENABLED:
                        NotificationType.DISCOVERY_APPLICATIONS_DISABLED);
    }

    /**
     * Returns non-deleted applications belonging to any of the user's teams.
     */
    public List<Application> getTeamApplicationsForUser(UserAccount user) {
        ApplicationFilter filter = new ApplicationFilter();
        filter.setTeamIds(user.getTeamIds());
        return applicationRepository.findByFilterAndDeletedFalse(filter);
    }
}
