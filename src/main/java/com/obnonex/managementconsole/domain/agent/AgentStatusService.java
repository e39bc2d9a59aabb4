/*
 * Records an agent's periodic status report against its stored instance and tells the agent how to
 * proceed. updateStatus loads the instance with its application, policy and rules file and rejects
 * deleted ones. It then calls updateInstanceContainerPlatform, which loads the instance a second
 * time with its container and platform and copies each non-null reported field onto them. For
 * assigned instances it compares the reported rules checksum with the policy's, sets the sync
 * status and picks the poll interval. It then records event-buffer and discovery details and
 * builds the response from the instance and cached agent settings. No repository save call is made
 * here; every write is an entity setter call inside the one transaction.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.core.exception.InvalidInstanceStatusException;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.container.Container;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.event.EventVersion;
import com.obnonex.managementconsole.domain.file.File;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceEventWriteStatus;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;
import com.obnonex.managementconsole.domain.platform.Platform;
import com.obnonex.managementconsole.domain.systemsetting.AgentSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AgentStatusService {

    private static final Logger LOG = LoggerFactory.getLogger(AgentStatusService.class);

    /**
     * Plugin version that gets the older response shape: when the instance's stored plugin version
     * equals this string exactly, the API and event version lists in the response are null.
     */
    static final String CUSTOM_API_RESPONSE_VERSION = "23.0.0";

    /**
     * Poll interval returned to the agent unless an assigned instance's rules are out of sync.
     */
    @Value("${obnonex.instance.status.default.poll.interval}")
    Integer instanceStatusDefaultPollInterval;

    /**
     * Replaces the default interval when the rules are pending an update.
     */
    @Value("${obnonex.instance.status.after.update.poll.interval}")
    Integer instanceStatusAfterUpdatePollInterval;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private SystemSettingService systemSettingService;


    /**
     * Throws InvalidInstanceStatusException for a deleted instance, and ResourceNotFoundException
     * from either load when the id is unknown. The status changes only when the current status is
     * in InstanceStatus.ASSIGNED; any other status is returned as stored, with the default poll
     * interval.
     */
    @Transactional
    public AgentStatusResponse updateStatus(Integer instanceId, AgentStatusRequest request, AgentAPIVersion apiVersion) throws InvalidInstanceStatusException {

        Instance instance = loadInstanceWithAppAndPolicyAndRulesFile(instanceId);

        if (instance.isDeleted()) {

            throw new InvalidInstanceStatusException("Instance is deleted.");
        }

        // Runs after the deleted check, so a deleted instance's platform and container keep their
        // stored values.
        updateInstanceContainerPlatform(instanceId, request, apiVersion);

        boolean hasLatestRules = false;

        Integer pollInterval = instanceStatusDefaultPollInterval;

        if (InstanceStatus.ASSIGNED.contains(instance.getStatus())) {

            if (instance.getApplication() != null && instance.getApplication().getPolicy() != null) {

                // The agent's reported checksum is matched against the checksum of the rules file
                // behind the application's policy.
                String latestRulesFileMd5 = instance.getApplication().getPolicy().getRulesFile().getMd5Checksum();

                hasLatestRules = isRulesFileInSync(latestRulesFileMd5, request.getJvcRulesMd5());
            } else {

                // MD5 checksum of an empty rules file
                hasLatestRules = File.EMPTY_FILE_MD5.equals(request.getJvcRulesMd5());
            }

            if (hasLatestRules) {

                instance.setStatus(InstanceStatus.RULES_IN_SYNC);
            } else {

                instance.setStatus(InstanceStatus.RULES_UPDATE_PENDING);

                // Out-of-sync rules switch the response to the after-update interval; in-sync
                // rules keep the default.
                pollInterval = instanceStatusAfterUpdatePollInterval;
            }
        }

        if (request.getEventBufferLastFlushTimestamp() != null) {

            // The reported flush timestamp is interpreted as UTC when stored as a zoned date.
            instance.setLastEventWriteDate(request.getEventBufferLastFlushTimestamp().atZone(ZoneOffset.UTC));
        }

        if (request.getEventBufferSize() != null) {

            instance.setEventBufferSize(request.getEventBufferSize());
        }

        if (request.getLatestDiscoveryTimestamp() != null) {

            instance.setLatestDiscoveryTimestamp(request.getLatestDiscoveryTimestamp());
        }

        if (request.getDiscoveryStatus() != null) {

            instance.setDiscoveryStatus(request.getDiscoveryStatus());
        }

        // Unlike the null-guarded fields above, this is always written, so a request with no event
        // write status stores null.
        instance.setEventWriteStatus(eventWriteStatus(request));

        instance.setLastStatusCallDate(ZonedDateTime.now());

        LOG.trace("'{}' status updated.", instance);

        // The same cached settings supply the events batch size and the global discovery switch
        // for the response.
        AgentSettings agentSettings = systemSettingService.loadAgentSettings_cached();

        return new AgentStatusResponse(instance.getStatus(), pollInterval,

                // the custom plugin version gets the old response without version information
                CUSTOM_API_RESPONSE_VERSION.equals(instance.getPluginVersion()) ? null : AgentAPIVersion.getAllVersions(),

                CUSTOM_API_RESPONSE_VERSION.equals(instance.getPluginVersion()) ? null : EventVersion.getAllVersions(),
                agentSettings.getEventsBatchSize(),
                instance.getAlias(),
                getDiscoveryEnabled(agentSettings, instance)
        );

    }

    /**
     * Turns an OK report into AWAITING_DELIVERY when the buffer holds more events than one batch.
     * With a batch size of 100, a buffer of 150 gives AWAITING_DELIVERY and a buffer of 100 stays
     * OK. Any other reported status, or OK without a buffer size, passes through unchanged.
     */
    private InstanceEventWriteStatus eventWriteStatus(AgentStatusRequest request) {

        if (request.getEventWriteStatus() == InstanceEventWriteStatus.OK && request.getEventBufferSize() != null) {

            AgentSettings agentSettings = systemSettingService.loadAgentSettings_cached();

            if (request.getEventBufferSize() > agentSettings.getEventsBatchSize()) {

                return InstanceEventWriteStatus.AWAITING_DELIVERY;
            }
        }

        return request.getEventWriteStatus();
    }


    /**
     * Counts as in sync when either checksum ends with the other, so a shorter value that is a
     * suffix also matches: stored "abc123" and reported "c123" returns true. A null or empty
     * reported checksum always returns false.
     */
    boolean isRulesFileInSync(String rulesFileMd5, String instanceMd5) {

        if (StringUtils.isEmpty(instanceMd5)) {

            return false;
        }

        return rulesFileMd5.endsWith(instanceMd5) || instanceMd5.endsWith(rulesFileMd5);
    }


    /**
     * Every field is written only when the request carries a non-null value, so a partial report
     * leaves the other stored values as they were.
     */
    void updateInstanceContainerPlatform(Integer instanceId, AgentStatusRequest request, AgentAPIVersion apiVersion) {

        Instance instance = instanceRepository.findByIdWithContainerAndPlatform(instanceId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", instanceId)));

        Platform existingPlatform = instance.getContainer().getPlatform();

        if (request.getIpAddress() != null) {

            existingPlatform.setIpAddress(request.getIpAddress());
        }

        if (request.getFqdn() != null) {

            existingPlatform.setFqdn(request.getFqdn());
        }

        if (request.getOperatingSystemName() != null) {

            existingPlatform.setOperatingSystemName(request.getOperatingSystemName());
        }

        if (request.getOperatingSystemVersion() != null) {

            existingPlatform.setOperatingSystemVersion(request.getOperatingSystemVersion());
        }

        if (request.getArchitecture() != null) {

            existingPlatform.setArchitecture(request.getArchitecture());
        }

        Container existingContainer = instance.getContainer();

        if (request.getObnonexHome() != null) {

            existingContainer.setObnonexHome(request.getObnonexHome());
        }

        if (request.getAgentPath() != null) {

            existingContainer.setAgentPath(request.getAgentPath());
        }

        // API V0 reports the runtime under the hostJava* names and every other version under
        // runtime*; both map onto the same container fields.
        if (apiVersion == AgentAPIVersion.V0) {

            populateContainerV0(request, existingContainer);
        } else {

            populateContainerV1(request, existingContainer);
        }

        if (request.getApplicationPath() != null) {

            instance.setApplicationPath(request.getApplicationPath());
        }

        if (request.getApplicationArgs() != null) {

            instance.setApplicationArgs(request.getApplicationArgs());
        }

        if (request.getVersion() != null) {

            instance.setPluginVersion(request.getVersion());
        }

        if (request.getProduct() != null) {

            instance.setProductType(request.getProduct());
        }

        if (request.getArmrModels() != null) {

            instance.setArmrModels(request.getArmrModels());
        }

        if (request.getArmrVersion() != null) {

            instance.setArmrVersions(request.getArmrVersion());
        }
    }

    private void populateContainerV0(AgentStatusRequest request, Container existingContainer) {

        if (request.getHostJavaHome() != null) {

            existingContainer.setRuntimeHome(request.getHostJavaHome());
        }

        if (request.getHostJavaVersion() != null) {

            existingContainer.setRuntimeVersion(request.getHostJavaVersion());
        }
    }

    private void populateContainerV1(AgentStatusRequest request, Container existingContainer) {

        if (request.getRuntimeHome() != null) {

            existingContainer.setRuntimeHome(request.getRuntimeHome());
        }

        if (request.getRuntimeVersion() != null) {

            existingContainer.setRuntimeVersion(request.getRuntimeVersion());
        }
    }

    /**
     * Fetches the instance with its application, policy and rules file, which updateStatus then
     * reads; an unknown id throws ResourceNotFoundException.
     */
    Instance loadInstanceWithAppAndPolicyAndRulesFile(Integer instanceId) {

        return instanceRepository.findByIdWithApplicationAndPolicyAndRulesFile(instanceId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", instanceId)));
    }

    /**
     * A global DISABLED setting or a missing application always wins and gives DISABLED. Otherwise
     * an instance set to INHERITED takes its application's value, and any other instance value is
     * returned as is. For example, with global discovery not disabled and the instance on
     * INHERITED, the application's setting is returned.
     */
    DiscoveryEnabled getDiscoveryEnabled(AgentSettings agentSettings, Instance instance) {

        if (agentSettings.getDiscoveryEnabled() == DiscoveryEnabled.DISABLED || instance.getApplication() == null) {

            return DiscoveryEnabled.DISABLED;
        } else if (DiscoveryEnabled.INHERITED.equals(instance.getDiscoveryEnabled())) {

            return instance.getApplication().getDiscoveryEnabled();
        } else {

            return instance.getDiscoveryEnabled();
        }

    }

}
