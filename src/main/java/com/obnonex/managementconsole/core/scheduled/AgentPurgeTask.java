/*
 * Periodically purges offline agent instances by calling InstanceService.purgeOfflineInstances on
 * the cron schedule in obnonex.instance.autoPurge.time. The bean is created only outside the test
 * profile and only when obnonex.instance.autoPurge.enabled is "true". The ShedLock lock
 * "purgeOfflineInstances" stops two nodes from running the purge at the same time. In multi-tenant
 * mode the current tenant is switched before each purge call.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.domain.instance.InstanceService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import java.util.Optional;

import net.javacrumbs.shedlock.spring.annotation.SchedulerLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile("!test")
@ConditionalOnProperty(name = "obnonex.instance.autoPurge.enabled", havingValue = "true")
public class AgentPurgeTask {
    private static final Logger LOG = LoggerFactory.getLogger(AgentPurgeTask.class);

    @Autowired
    private InstanceService instanceService;
    @Autowired
    private MultiTenancyService multiTenancyService;

    @Scheduled(cron = "${obnonex.instance.autoPurge.time}")
    @SchedulerLock(name = "purgeOfflineInstances")
    public void purgeOfflineInstances() {
        LOG.info("Running Agent purge task");
        if (multiTenancyService.isMultiTenantMode()) {
            // Each tenant is set as current before its purge. A failure for one tenant is logged
            // and swallowed, so the remaining tenants are still purged.
            multiTenancyService.getAllTenantIds().forEach(tenantId -> {
                    multiTenancyService.setTenantByTenantIdStr(Optional.of(tenantId));
                    try {
                        instanceService.purgeOfflineInstances();
                    } catch (Exception ex) {
                        LOG.warn("Error purging Agents", ex);
                    }
            });
        } else {
            // Single-tenant mode has no catch, so any exception propagates to the scheduler.
            instanceService.purgeOfflineInstances();
        }
    }
}
