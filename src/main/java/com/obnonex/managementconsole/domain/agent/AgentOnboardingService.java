/*
 * Registers a newly started agent in one transaction. It finds or creates the platform, saves a
 * container for it, builds an instance with a given or generated name, optionally links it to an
 * application by key, and saves the instance. The notification and the agent user account both
 * need the saved instance's id, so those steps must come after the save. The account's plaintext
 * password is returned to the agent, and the account also becomes the current authentication for
 * the rest of the request.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.domain.agent.auth.AgentOnboardingAuthentication;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationService;
import com.obnonex.managementconsole.domain.container.Container;
import com.obnonex.managementconsole.domain.container.ContainerRepository;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.platform.Platform;
import com.obnonex.managementconsole.domain.platform.PlatformRepository;
import com.obnonex.managementconsole.domain.useraccount.AgentUserService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Optional;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AgentOnboardingService {
    private static final Logger LOG = LoggerFactory.getLogger(AgentOnboardingService.class);
    static final Random INSTANCE_SUFFIX_GENERATOR = new Random();
    /**
     * nextInt(INSTANCE_SUFFIX_MAX) returns 0 through 99998, so a generated suffix has at most five
     * digits.
     */
    static final int INSTANCE_SUFFIX_MAX = 99999;

    @Autowired private InstanceRepository instanceRepository;
    @Autowired private ContainerRepository containerRepository;
    @Autowired private PlatformRepository platformRepository;
    @Autowired private AgentUserService agentUserService;
    @Autowired private NotificationService notificationService;
    @Autowired private ApplicationService applicationService;

    @Transactional
    public AgentOnboardingResponse onboard(final AgentOnboardingRequest request, final AgentAPIVersion apiVersion) {

        Instance instance = new Instance();
        instance.setApplicationPath(request.getApplicationPath());
        instance.setApplicationArgs(request.getApplicationArgs());
        instance.setContainer(createContainer(request, apiVersion));
        instance.setName(getOrGenerateInstanceName(request));
        instance.setAlias(instance.getName());

        // This runs before the save so the linked application and pending status are stored with
        // the instance; the result picks the notification type below.
        boolean autoAssigned = assignToApplication(instance, request);

        instance.setPluginVersion(request.getVersion());
        instance.setProductType(request.getProduct());
        instance.setArmrModels(request.getArmrModels());
        instance.setArmrVersions(request.getArmrVersion());
        // The variable is reassigned because the saved entity is the one whose id is read below.
        instance = instanceRepository.save(instance);
        LOG.info("'{}' created.", instance);

        final NotificationType type;
        if(autoAssigned){
            type = NotificationType.INSTANCE_AUTO_ASSIGNED;
        }else{
            type = NotificationType.INSTANCE_REGISTERED;
        }
        notificationService.sendInstanceNotification(instance, type);

        final AgentOnboardingResponse response = new AgentOnboardingResponse();
        response.setNodeId(instance.getId());
        // The account is created only after the save, since it is keyed by the new instance id.
        final UserAccount userAccount = agentUserService.createAgentUserAccount(instance.getId());
        response.setPassword(userAccount.getPlaintextPassword());

        Authentication agentOnboardingAuth = new AgentOnboardingAuthentication(userAccount);
        // From here on, the current request authenticates as the new agent account.
        SecurityContextHolder.getContext().setAuthentication(agentOnboardingAuth);

        return response;
    }

    String getOrGenerateInstanceName(final AgentOnboardingRequest request) {
        // A null or empty name falls through to generation.
        if (StringUtils.isNotEmpty(request.getName())) {
            return request.getName();
        }

        // Generate rnd suffix (99999) and append
        final String prefix = StringUtils.isEmpty(request.getFqdn()) ? request.getIpAddress() : request.getFqdn();
        // The prefix is the FQDN, or the IP address when the FQDN is empty. With FQDN "app01" a
        // name could be "app01-4217"; if both are empty, only the number is used, for example
        // "4217".
        if (StringUtils.isEmpty(prefix)) {
            return String.valueOf(INSTANCE_SUFFIX_GENERATOR.nextInt(INSTANCE_SUFFIX_MAX));
        }

        return String.format("%s-%d", prefix, INSTANCE_SUFFIX_GENERATOR.nextInt(INSTANCE_SUFFIX_MAX));
    }

    /**
     * Create the container.
     */
    private Container createContainer(final AgentOnboardingRequest request, final AgentAPIVersion apiVersion) {
        // The platform is resolved first because the container references it.
        final Platform platform = loadOrCreatePlatform(request);

        final Container container = new Container();
        container.setPlatform(platform);
        container.setObnonexHome(request.getObnonexHome());
        container.setAgentPath(request.getAgentPath());
        // Only V0 reads the host Java fields and forces JAVA; V1 and V2 both take the generic
        // runtime fields.
        if (apiVersion == AgentAPIVersion.V0) {
            populateContainerV0(request, container);
        } else {
            populateContainerV1(request, container);
        }

        // The saved container is the one that gets attached to the instance.
        return containerRepository.save(container);
    }

    private void populateContainerV0(final AgentOnboardingRequest request, final Container container) {
        // V0 is only allowed for Java
        container.setRuntimeHome(request.getHostJavaHome());
        container.setRuntimeVersion(request.getHostJavaVersion());
        container.setRuntimeLanguage(InstanceRuntimeLanguage.JAVA);
    }

    private void populateContainerV1(final AgentOnboardingRequest request, final Container container) {
        container.setRuntimeHome(request.getRuntimeHome());
        container.setRuntimeVersion(request.getRuntimeVersion());
        container.setRuntimeLanguage(request.getRuntimeLanguage());
    }

    /**
     * synchronized makes the find-then-create step run one thread at a time on this service
     * object. A platform matches only when both FQDN and IP address match. A match is reused as
     * is, so its OS and architecture fields are not refreshed from the request.
     */
    private synchronized Platform loadOrCreatePlatform(final AgentOnboardingRequest request) {
        final Optional<Platform> existingPlatform = platformRepository.findFirstByFqdnAndIpAddress(request.getFqdn(), request.getIpAddress());

        if (existingPlatform.isPresent()) {
            return existingPlatform.get();
        }

        final Platform platform = new Platform();
        platform.setFqdn(request.getFqdn());
        platform.setIpAddress(request.getIpAddress());
        platform.setOperatingSystemName(request.getOperatingSystemName());
        platform.setOperatingSystemVersion(request.getOperatingSystemVersion());
        platform.setArchitecture(request.getArchitecture());
        return platformRepository.save(platform);
    }

    private boolean assignToApplication(final Instance instance, final AgentOnboardingRequest request) {
        final String appKey = request.getControllerKey();
        // Only a null key skips the lookup; an empty key is still looked up.
        if (appKey == null) {
            return false;
        }

        // Only an application whose key is enabled matches; otherwise the instance stays
        // unassigned and is reported as registered.
        final Optional<Application> application = applicationService.findByApplicationKeyAndAppKeyEnabledTrue(appKey);
        if (application.isPresent()) {
            instance.setApplication(application.get());
            // Auto-assigned instances start in RULES_UPDATE_PENDING, while unassigned ones keep
            // whatever status a new Instance has.
            instance.setStatus(InstanceStatus.RULES_UPDATE_PENDING);
            return true;
        }
        return false;
    }
}
