/*
 * Runs the discovery repository's purge on the cron schedule in obnonex.discovery.purge.time. The
 * ShedLock lock "purgeDiscovery" keeps runs on different nodes from overlapping. The bean exists
 * only when obnonex.discovery.purge.enabled is "true" and the test profile is inactive. In
 * multi-tenant mode the purge runs once per tenant, after that tenant has been made current.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.domain.discovery.ElasticsearchDiscoveryRepository;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import java.io.IOException;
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
@ConditionalOnProperty(name = "obnonex.discovery.purge.enabled", havingValue = "true")
public class DiscoveryPurgeTask {
    private static final Logger LOG = LoggerFactory.getLogger(DiscoveryPurgeTask.class);

    @Autowired
    private ElasticsearchDiscoveryRepository discoveryRepository;
    @Autowired
    private MultiTenancyService multiTenancyService;
    
    @Scheduled(cron = "${obnonex.discovery.purge.time}")
    @SchedulerLock(name = "purgeDiscovery")
    public void purgeDiscovery() throws IOException {
        LOG.info("Running discovery purge task");
        if (multiTenancyService.isMultiTenantMode()) {
            multiTenancyService.getAllTenantIds().forEach(tenantId -> {
                // The tenant must be set before runDiscoveryPurge because the repository call
                // takes no tenant argument. An IOException or any other failure is logged for that
                // tenant and the loop continues.
                multiTenancyService.setTenantByTenantIdStr(Optional.of(tenantId));
                try {
                    runDiscoveryPurge();
                } catch (Exception ex) {
                    LOG.warn("Error purging discovery", ex);
                }
            });
        } else {
            // Here an IOException escapes through the throws clause to the scheduler.
            runDiscoveryPurge();
        }
    }

    /**
     * Both the single-tenant and per-tenant branches go through this one step.
     */
    private void runDiscoveryPurge() throws IOException {
        discoveryRepository.purgeDiscovery();
    }
}
