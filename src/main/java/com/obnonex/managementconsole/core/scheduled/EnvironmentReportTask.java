/*
 * Loads an environment report from ReportService and pushes it through WebsocketService at the
 * fixed rate in obnonex.environment.push.interval. The initial delay reuses the same property, so
 * the first push happens one interval after startup, not immediately. There is no SchedulerLock,
 * so every running node sends its own reports. In multi-tenant mode a separate report is loaded
 * and sent for each tenant.
 */
package com.obnonex.managementconsole.core.scheduled;

import com.obnonex.managementconsole.core.websocket.WebsocketService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.report.ReportService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile("!test")
@ConditionalOnProperty(name = "obnonex.environment.push.enabled", havingValue = "true")
public class EnvironmentReportTask {

    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentReportTask.class);

    @Autowired
    private ReportService reportService;
    @Autowired
    private WebsocketService websocketService;
    @Autowired
    private MultiTenancyService multiTenancyService;

    @Scheduled(
            fixedRateString = "${obnonex.environment.push.interval}",
            initialDelayString = "${obnonex.environment.push.interval}"
    )
    public void sendEnvironmentReportTask() {
        if (multiTenancyService.isMultiTenantMode()) {
            // A failure while building or sending one tenant's report is logged, and the next
            // tenant is still processed.
            multiTenancyService.getAllTenantIds().forEach(tenantId -> {
                multiTenancyService.setTenantByTenantIdStr(Optional.of(tenantId));
                try {
                    sendEnvironmentReport();
                } catch (Exception ex) {
                    LOG.warn("Error generating environment report", ex);
                }
        });
        } else {
            sendEnvironmentReport();
        }
    }

    private void sendEnvironmentReport() {
        // The report is loaded for whichever tenant is current, so the tenant must already be set.
        websocketService.sendEnvironmentReport(reportService.loadEnvironmentReport());
    }
}
