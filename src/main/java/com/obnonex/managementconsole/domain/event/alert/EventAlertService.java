/*
 * Creates alerts from event chains and serves team-scoped alert reads. generateAlerts visits each
 * severity and, for an enabled setting that is due, fetches chains between the setting's last run,
 * or one interval back, and now, then saves and notifies one alert per chain that meets the
 * threshold and maps to a usable instance. loadPage and count pass the filter through
 * maybeFilterByTeams first. The class-level transaction covers each public call, so a runtime
 * failure part way rolls back that call's saved alerts and last-run updates.
 */
package com.obnonex.managementconsole.domain.event.alert;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;
import com.obnonex.managementconsole.domain.event.EventFilter;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSetting;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSettingRepository;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.report.ElasticsearchEventReportRepository;
import com.obnonex.managementconsole.domain.report.EventChain;
import com.obnonex.managementconsole.domain.useraccount.Permission;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EventAlertService extends BaseCrudService<EventAlert, EventAlert, EventAlertRepository> {

    /**
     * Lets a setting count as due up to five seconds early: with a 10-minute interval and last run
     * at 12:00:00 it is due once now passes 12:09:55, so a tick arriving slightly early does not
     * skip a whole interval.
     */
    private static final int TASK_BUFFER_IN_SECONDS = 5;

    private static final Logger LOG = LoggerFactory.getLogger(EventAlertService.class);

    /**
     * At most the first 10000 chains per severity are read in one run.
     */
    private static final Pageable ALERT_PAGINATION = PageRequest.of(0, 10000);

    @Autowired
    private NotificationService notificationService;
    @Autowired
    private ElasticsearchEventReportRepository reportRepository;
    @Autowired
    private InstanceRepository instanceRepository;
    @Autowired
    private EventAlertSettingRepository eventAlertSettingRepository;

    public void generateAlerts() {
        for (ArmrSeverity severity : ArmrSeverity.values()) {
            Optional<EventAlertSetting> setting = this.eventAlertSettingRepository.findById(severity);
            if (setting.isPresent() && setting.get().isEnabled() && isDueToProcess(setting.get())) {
                generateAlertForSeverity(severity, setting.get());
            }
        }
    }

    boolean isDueToProcess(EventAlertSetting setting) {
        return setting.getLastRun() == null ||
                setting.getLastRun().plusMinutes(setting.getIntervalInMinutes()).minusSeconds(TASK_BUFFER_IN_SECONDS).isBefore(ZonedDateTime.now());
    }

    private void generateAlertForSeverity(ArmrSeverity severity, EventAlertSetting setting) {
        LOG.debug("generating alerts for " + setting);
        ZonedDateTime now = ZonedDateTime.now();
        // With no previous run the window reaches one interval back; afterwards each window starts
        // where the last successful one ended, so windows abut without gaps.
        ZonedDateTime start = setting.getLastRun() != null ? setting.getLastRun() : now.minusMinutes(setting.getIntervalInMinutes());

        EventFilter filter = new EventFilter();
        filter.setFromDateTime(start);
        filter.setToDateTime(now);
        filter.setSeverity(severity);

        Page<EventChain> chains = Page.empty();
        try {
            chains = reportRepository.getEventChainReport(filter, ALERT_PAGINATION);
            // lastRun advances only after a successful fetch and is written at commit, since the
            // setting is managed in this transaction; on an IOException it stays, chains stays
            // empty and the method returns, so the next run retries the same window start.
            setting.setLastRun(now);
        } catch (IOException ioException) {
            LOG.warn("Error retrieving chains for event alerts", ioException);
            notificationService.sendEventAlertErrorNotification(setting, ioException.getMessage());
        }
        if (chains.getTotalElements() == 0) {
            return;
        }

        // Per-run cache so each node id is looked up and logged at most once, including ids that
        // resolved to nothing.
        HashMap<Integer, Optional<Instance>> instanceCache = new HashMap<>();
        for (EventChain chain : chains) {
            // Chains without metadata are skipped since the alert's action comes from it; chains
            // below the threshold count do not alert.
            if (chain.getEvent().getMetadata() == null || chain.getCount() < setting.getThreshold()) {
                continue;
            }

            Optional<Instance> optionalInstance = retrieveInstance(chain.getEvent().getNodeId(), instanceCache);
            if (optionalInstance.isEmpty()) {
                continue;
            }

            Instance instance = optionalInstance.get();

            ElasticsearchEvent chainEvent = chain.getEvent();
            // The alert's severity comes from the chain's event, its window is start to now, and a
            // missing action is stored as null.
            EventAlert alert = repository.save(
                    new EventAlert(instance, chainEvent.getMod(), chainEvent.getRule(),
                            chainEvent.getMetadata().getAction().orElse(null),
                            chainEvent.getSeverity(), start, now,
                            chain.getCount().intValue())
            );

            notificationService.sendEventAlertNotification(alert, severity, setting.getMethods());

            LOG.debug("created alert for " + setting.getSeverity());
        }

        LOG.debug("done generating alerts for " + setting.getSeverity());
    }

    Optional<Instance> retrieveInstance(int instanceId, Map<Integer, Optional<Instance>> instanceCache) {
        // A null here means not yet looked up, while a cached empty Optional means already
        // rejected; the cache relies on that difference.
        Optional<Instance> optionalInstance = instanceCache.get(instanceId);
        if (optionalInstance != null) {
            return optionalInstance;
        }

        // An instance is usable only if it exists, has an application and that application has a
        // policy; otherwise empty is cached and returned, and its chains are skipped.
        optionalInstance = instanceRepository.findByIdWithApplicationAndPolicyAndRulesFile(instanceId);
        if (optionalInstance.isEmpty()) {
            LOG.error(String.format("Record with id '%d' doesn't exist.", instanceId));
        } else {
            Instance instance = optionalInstance.get();
            if (instance.getApplication() == null) {
                LOG.error(String.format("Instance '%d' is not assigned to an application yet.", instance.getId()));
                optionalInstance = Optional.empty();
            } else {
                Application application = instance.getApplication();
                if (application.getPolicy() == null) {
                    LOG.error(String.format("Application '%d' does not contain a Policy.", application.getId()));
                    optionalInstance = Optional.empty();
                }
            }
        }

        instanceCache.put(instanceId, optionalInstance);

        return optionalInstance;
    }

    public Page<EventAlert> loadPage(final EventAlertFilter filter, final Pageable pageable) {
        maybeFilterByTeams(filter);

        return repository.findPageByFilter(filter, pageable);
    }

    private void maybeFilterByTeams(final EventAlertFilter filter) {
        Optional<JwtAuthenticatedSession> userSession = auditorService.getCurrentAuditor();

        // Users lacking EVENTS_VIEW get their own team ids written into the filter, replacing any
        // teams the request asked for; the caller's filter object is changed in place.
        if (userSession.isPresent() && !userSession.get().getUserAccount().hasPermission(Permission.EVENTS_VIEW)) {
            filter.setTeamIds(userSession.get().getUserAccount().getTeamIds());
        }
    }

    public long count(final EventAlertFilter filter) {
        maybeFilterByTeams(filter);

        return repository.count(filter);
    }
}
