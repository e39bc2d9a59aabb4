/*
 * Calls EventAlertService.generateAlerts at the fixed rate in obnonex.event.alert.poll.interval.
 * The first run comes one interval after startup because the initial delay reuses that property.
 * The ShedLock lock "eventAlerts" limits execution to one node at a time. The bean is present only
 * outside the test profile and when obnonex.event.alert.enabled is "true". In multi-tenant mode
 * alerts are generated separately for each tenant.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.domain.event.alert.EventAlertService;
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
@ConditionalOnProperty(name = "obnonex.event.alert.enabled", havingValue = "true")
public class EventAlertingTask {
    private static final Logger LOG = LoggerFactory.getLogger(EventAlertingTask.class);

    @Autowired
    private EventAlertService eventAlertService;
    @Autowired
    private MultiTenancyService multiTenancyService;

    @Scheduled(
            fixedRateString = "${obnonex.event.alert.poll.interval}",
            initialDelayString = "${obnonex.event.alert.poll.interval}"
    )
    @SchedulerLock(name = "eventAlerts")
    public void generateEventAlerts() {
        LOG.debug("Running event alerts task");
        if (multiTenancyService.isMultiTenantMode()) {
            // The tenant is switched before each generateAlerts call. Per-tenant failures are only
            // logged, so later tenants still get their alerts.
            multiTenancyService.getAllTenantIds().forEach(tenantId -> {
                multiTenancyService.setTenantByTenantIdStr(Optional.of(tenantId));
                try {
                    eventAlertService.generateAlerts();
                } catch (Exception ex) {
                    LOG.warn("Error generating alerts", ex);
                }
            });
        } else {
            // Without tenants, an exception propagates to the scheduler.
            eventAlertService.generateAlerts();
        }
    }
}
