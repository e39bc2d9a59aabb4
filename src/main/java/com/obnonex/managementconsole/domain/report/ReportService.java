/*
 * Builds the console's reports by checking or defaulting an EventFilter or ActivityReportFilter
 * and passing it to the Elasticsearch report and event repositories, the relational report and
 * instance repositories, and the discovery and alert services. Several summary methods share
 * setEventFilterDefaults, which fills missing bounds with the last 24 hours. The caller's filter
 * is changed in place: defaults, event type, outcome and the HTTP-request flag are written onto it
 * and stay there afterwards. The lifecycle error report runs two queries that each rewrite the
 * filter, so getSecurityActivity calls it last.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.discovery.DiscoveryService;
import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;
import com.obnonex.managementconsole.domain.event.ElasticsearchEventRepository;
import com.obnonex.managementconsole.domain.event.EventFilter;
import com.obnonex.managementconsole.domain.event.EventType;
import com.obnonex.managementconsole.domain.event.alert.EventAlertFilter;
import com.obnonex.managementconsole.domain.event.alert.EventAlertService;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceService;
import com.obnonex.managementconsole.domain.instance.OnlineInstanceStatus;
import com.obnonex.managementconsole.domain.useraccount.UserAdminService;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ReportService {

    /**
     * Page size for each of the two lifecycle source queries and also the cap on their merged
     * list.
     */
    private static final int MAX_LIFECYCLE_ERROR_EVENTS = 1000;
    /**
     * Look-back for the no-argument lifecycle report: the from-date is today minus 7 days and no
     * to bound is set.
     */
    private static final int LIFECYCLE_FILTER_IN_DAYS = 7;
    /**
     * Pageable.ofSize asks for the first page only, so events beyond the first 1000 of each source
     * are never fetched.
     */
    private static final Pageable LIFECYCLE_ERROR_REPORT_PAGINATION = Pageable.ofSize(MAX_LIFECYCLE_ERROR_EVENTS);

    @Autowired
    private ElasticsearchEventReportRepository elasticsearchEventReportRepository;

    @Autowired
    private ElasticsearchEventRepository elasticsearchEventRepository;

    @Autowired
    private DiscoveryService discoveryService;

    @Autowired
    private ReportRepository reportRepository;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private InstanceService instanceService;

    @Autowired
    private UserAdminService userAdminService;
    
    @Autowired
    private EventAlertService eventAlertService;

    /**
     * Availability is refreshed on every stored instance before the stream reads isOnline and the
     * status getters. Only online instances are reported, together with the Elasticsearch status.
     */
    public EnvironmentReport loadEnvironmentReport() {
        List<Instance> allInstances = instanceRepository.findAll();
        for (Instance instance : allInstances) {
            instanceService.setInstanceAvailability(instance);
        }
        return new EnvironmentReport(
                allInstances.stream()
                        .filter(Instance::isOnline)
                        .map(instance -> new OnlineInstanceStatus(
                                instance.getId(),
                                instance.getStatus(),
                                instance.getEventWriteStatus(),
                                instance.getLastEventWriteDate(),
                                instance.getEventBufferSize(),
                                instance.getDiscoveryStatus(),
                                instance.getLatestDiscoveryTimestamp()
                        ))
                        .toList(),
                new ElasticsearchReport(elasticsearchEventReportRepository.getStatus())
        );
    }

    public EventsCount getEventCountInPeriod(EventFilter filter) throws IOException {
        // Dates are mandatory here and the unit is checked, both before the repository query runs.
        filter.validateMandatoryDates();
        filter.validateUnit();
        return elasticsearchEventReportRepository.getEventCountInPeriod(filter);
    }

    public Page<EventChain> getEventChainReport(EventFilter filter, Pageable pageable) throws IOException {
        filter.validateDatesOverlap();
        return elasticsearchEventReportRepository.getEventChainReport(filter, pageable);
    }

    public ActivityReport getActivityReport(ActivityReportFilter filter, Pageable pageable) {
        filter.validateDatesOverlap();
        // When a user id is given, that user is loaded before either report query runs; the loaded
        // value is not kept.
        filter.getUserId().ifPresent(userId -> userAdminService.load(userId));
        // The count and the page come from two separate queries that use the same filter.
        return new ActivityReport(
                reportRepository.countActivityEvents(filter),
                reportRepository.generateActivityReport(filter, pageable)
        );
    }

    /**
     * Stream.concat's arguments run left to right, so the syntax-error search runs before the
     * link-rule search, and the filter ends up holding LINK_RULE and outcome failure. Each source
     * returns at most 1000 events. The merge is sorted newest triggered date first and cut to
     * 1000, so 600 syntax errors plus 700 failures yield the newest 1000 of the 1300.
     */
    public List<ElasticsearchEvent> getLifecycleErrorReport(EventFilter filter) throws IOException {
        return Stream.concat(getArmrErrors(filter).stream(), getLinkRuleFailures(filter).stream())
                .sorted(Comparator.comparing(ElasticsearchEvent::getTriggeredDate).reversed())
                .limit(MAX_LIFECYCLE_ERROR_EVENTS)
                .toList();
    }

    /**
     * The window starts LIFECYCLE_FILTER_IN_DAYS days before today's local date and is open at the
     * top.
     */
    public List<ElasticsearchEvent> getLifecycleErrorReport() throws IOException {
        EventFilter filter = new EventFilter();
        filter.setFromDate(LocalDate.now().minusDays(LIFECYCLE_FILTER_IN_DAYS));
        return getLifecycleErrorReport(filter);
    }

    private List<ElasticsearchEvent> getLinkRuleFailures(EventFilter filter) throws IOException {
        // Overwrites any event type and outcome already on the filter, and these values remain on
        // the caller's filter.
        filter.setEventType(EventType.LINK_RULE);
        filter.setOutcome("failure");
        List<EventChain> lifecycleFailures = elasticsearchEventReportRepository.getEventChainReport(filter, LIFECYCLE_ERROR_REPORT_PAGINATION).getContent();
        // Each chain contributes only its event; the chain's count is dropped.
        return lifecycleFailures.stream().map(EventChain::getEvent).toList();
    }

    private List<ElasticsearchEvent> getArmrErrors(EventFilter filter) throws IOException {
        // Only the event type is set here, so any outcome already on the filter also narrows this
        // search.
        filter.setEventType(EventType.SYNTAX_ERROR);
        Page<ElasticsearchEvent> events = elasticsearchEventRepository.search(filter, LIFECYCLE_ERROR_REPORT_PAGINATION);
        return events.getContent();
    }

    public Page<TriggerReport> getRuleTriggerReport(EventFilter filter, Pageable pageable) throws IOException {
        // A bound counts as missing only when both its date and its date-time are empty. Unlike
        // setEventFilterDefaults, a missing bound becomes today's date in the system zone rather
        // than a 24-hour date-time window.
        if (filter.getFromDate().isEmpty() && filter.getFromDateTime().isEmpty()) {
            filter.setFromDate(ZonedDateTime.now().toLocalDate());
        }
        if (filter.getToDate().isEmpty() && filter.getToDateTime().isEmpty()) {
            filter.setToDate(ZonedDateTime.now().toLocalDate());
        }

        return elasticsearchEventReportRepository.getTriggerReport(filter, pageable);
    }

    public SeveritySummary getSeveritySummary(EventFilter filter) throws IOException {
        setEventFilterDefaults(filter);
        return elasticsearchEventReportRepository.getSeveritySummary(filter);
    }

    public ActionSummary getActionSummary(EventFilter filter) throws IOException {
        setEventFilterDefaults(filter);
        return elasticsearchEventReportRepository.getActionSummary(filter);
    }

    public RuleSummary getRuleSummary(EventFilter filter, Pageable pageable) throws IOException {
        setEventFilterDefaults(filter);
        return elasticsearchEventReportRepository.getRuleSummary(filter, pageable);
    }

    public TriggerSummary getTriggerSummary(EventFilter filter, Pageable pageable) throws IOException {
        setEventFilterDefaults(filter);
        return elasticsearchEventReportRepository.getTriggerSummary(filter, pageable);
    }
    
    /**
     * An empty filter becomes now minus one day up to now. A bound already given as a date or a
     * date-time is left alone, so a from-date alone gets a to of now.
     */
    private void setEventFilterDefaults(EventFilter filter) {
        if (filter.getFromDate().isEmpty() && filter.getFromDateTime().isEmpty()) {
            filter.setFromDateTime(ZonedDateTime.now().minusDays(1));
        }
        if (filter.getToDate().isEmpty() && filter.getToDateTime().isEmpty()) {
            filter.setToDateTime(ZonedDateTime.now());
        }
    }

    /**
     * Collects four counts over one window. A bound given as a date stands for the start of the
     * from-day and the end of the to-day, the alert filter's exclusive to bound being the next
     * day's start.
     */
    public SecurityActivity getSecurityActivity(EventFilter filter) throws IOException {
        // Defaults run first, so each bound has a date or a date-time, and the get() calls below
        // find a value.
        setEventFilterDefaults(filter);
        SecurityActivity securityActivity = new SecurityActivity();
        securityActivity.setSeverities(elasticsearchEventReportRepository.getSeveritySummary(filter));
        securityActivity.setTotalEvents(elasticsearchEventRepository.count(filter));
        
        EventAlertFilter eventAlertFilter = new EventAlertFilter();
        // Date-time bounds pass through unchanged. Only date bounds are converted, and they use
        // the JVM's default zone.
        final ZoneId zone = ZoneId.systemDefault();
        eventAlertFilter.setFromDateTime(filter.getFromDateTime().orElseGet(() -> filter.getFromDate().get().atStartOfDay(zone)));
        eventAlertFilter.setToDateTime(filter.getToDateTime().orElseGet(() -> filter.getToDate().get().plusDays(1).atStartOfDay(zone)));
        securityActivity.setEventsAlerts(eventAlertService.count(eventAlertFilter));
        // Runs last because it rewrites the filter's event type and outcome, which would otherwise
        // narrow the counts above. The result is at most MAX_LIFECYCLE_ERROR_EVENTS.
        securityActivity.setAgentErrors(getLifecycleErrorReport(filter).size());
        return securityActivity;
    }

    public DiscoverySummary getDiscoverySummary() throws IOException {
        return new DiscoverySummary(discoveryService.countUniqueEndpoints());
    }

    public EndpointSummary getEndpointSummary(EventFilter filter, Pageable pageable) throws IOException {
        setEventFilterDefaults(filter);
        // Set after the date defaults; it overwrites any HTTP-request flag already on the caller's
        // filter.
        filter.setIsHttpRequest(true);
        return elasticsearchEventReportRepository.getEndpointSummary(filter, pageable);
    }
}
