/*
 * Exposes read-only JSON endpoints under /api/reports/events. Each endpoint hands the request's
 * EventFilter, and for some a Pageable, straight to ReportService and returns the result
 * unchanged. Spring binds both from query parameters. The controller holds no logic of its own:
 * filtering, aggregation and paging all happen in the service. The paged summaries default to
 * sorting by occurrences, descending.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;
import com.obnonex.managementconsole.domain.event.EventFilter;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(
           value = { "/api/reports/events" },
           produces = MediaType.APPLICATION_JSON_VALUE
)
public class EventReportController {

    // Field-injected by Spring after construction, so the controller only works as a
    // container-managed bean.
    @Autowired
    private ReportService reportService;

    @GetMapping(value = "/severity-summary")
    public SeveritySummary getSeveritySummary(final EventFilter eventFilter) throws IOException {
        return reportService.getSeveritySummary(eventFilter);
    }

    @GetMapping(value = "/action-summary")
    public ActionSummary getActionSummary(final EventFilter eventFilter) throws IOException {
        return reportService.getActionSummary(eventFilter);
    }

    // @PageableDefault supplies the occurrences-descending sort and the default page size for any
    // paging value the request leaves out; the service interprets the property name.
    @GetMapping(value = "/rule-summary")
    public RuleSummary getRuleSummary(final EventFilter eventFilter,
        @PageableDefault(sort = "occurrences", direction = Sort.Direction.DESC)
        Pageable pageable) throws IOException {
        return reportService.getRuleSummary(eventFilter, pageable);
    }

    @GetMapping(value = "/trigger-summary")
    public TriggerSummary getTriggerSummary(final EventFilter eventFilter,
        @PageableDefault(sort = "occurrences", direction = Sort.Direction.DESC)
        Pageable pageable) throws IOException {
        return reportService.getTriggerSummary(eventFilter, pageable);
    }

    @GetMapping(value = "/security-activity")
    public SecurityActivity getSecurityActivity(final EventFilter eventFilter) throws IOException {
        return reportService.getSecurityActivity(eventFilter);
    }

    @GetMapping(value = "/counts")
    public EventsCount getEventCountInPeriod(final EventFilter eventFilter) throws IOException {
        return reportService.getEventCountInPeriod(eventFilter);
    }

    @GetMapping(value = "/chain-report")
    public Page<EventChain> getEventChainReport(final EventFilter eventFilter, Pageable pageable) throws IOException {
        return reportService.getEventChainReport(eventFilter, pageable);
    }

    @GetMapping(value = "/lifecycle-error-report")
    public List<ElasticsearchEvent> getLifecycleErrorReport() throws IOException {
        return reportService.getLifecycleErrorReport();
    }

    @GetMapping(value = "/rule-trigger-report")
    public Page<TriggerReport> getRuleTriggerReport(final EventFilter eventFilter,
        @PageableDefault(sort = "occurrences", direction = Sort.Direction.DESC)
        Pageable pageable) throws IOException {
        return reportService.getRuleTriggerReport(eventFilter, pageable);
    }

    @GetMapping(value = "/endpoint-summary")
    public EndpointSummary getEndpointSummary(final EventFilter eventFilter,
        @PageableDefault(sort = "occurrences", direction = Sort.Direction.DESC)
        Pageable pageable) throws IOException {
        return reportService.getEndpointSummary(eventFilter, pageable);
    }
}
