/*
 * Calls purgeEventIndices on the cron schedule in obnonex.event.purge.time, passing a retention in
 * days read from the PURGE_INTERVAL_DAYS system setting. The setting is read inside runEventPurge
 * after the tenant is set, so in multi-tenant mode each tenant's own setting decides its
 * retention. The ShedLock lock "purgeEvents" keeps runs from overlapping across nodes. The bean
 * exists only when obnonex.event.purge.enabled is "true" outside the test profile.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.domain.event.ElasticsearchEventRepository;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.systemsetting.SystemSetting;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingCode;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingRepository;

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
@ConditionalOnProperty(name = "obnonex.event.purge.enabled", havingValue = "true")
public class EventPurgeTask {
    private static final Logger LOG = LoggerFactory.getLogger(EventPurgeTask.class);

    @Autowired
    private SystemSettingRepository systemSettingRepository;
    @Autowired
    private ElasticsearchEventRepository eventRepository;
    @Autowired
    private MultiTenancyService multiTenancyService;

    @Scheduled(cron = "${obnonex.event.purge.time}")
    @SchedulerLock(name = "purgeEvents")
    public void purgeEvents() throws IOException {
        LOG.info("Running event purge task");
        if (multiTenancyService.isMultiTenantMode()) {
            // Per-tenant failures, including a setting value that is not a number, are logged and
            // the loop moves on.
            multiTenancyService.getAllTenantIds().forEach(tenantId -> {
                multiTenancyService.setTenantByTenantIdStr(Optional.of(tenantId));
                try {
                    runEventPurge();
                } catch (Exception ex) {
                    LOG.warn("Error purging events", ex);
                }
            });
        } else {
            // In single-tenant mode an IOException or NumberFormatException reaches the scheduler.
            runEventPurge();
        }
    }

    private void runEventPurge() throws IOException {
        Optional<SystemSetting> purgeIntervalSetting = systemSettingRepository.findById(SystemSettingCode.PURGE_INTERVAL_DAYS);
        // A missing setting row and a null value both mean purging is off. In either case only the
        // info message is logged and nothing is deleted.
        if (!purgeIntervalSetting.isEmpty() && purgeIntervalSetting.get().getValue() != null) {
            // The setting is stored as a string: for example "30" becomes 30 days. A non-numeric
            // value throws NumberFormatException here, before any index is touched.
            int purgeIntervalDays = Integer.parseInt(purgeIntervalSetting.get().getValue());
            eventRepository.purgeEventIndices(purgeIntervalDays);
        } else {
            LOG.info("Event purging is not configured");
        }
    }
}
