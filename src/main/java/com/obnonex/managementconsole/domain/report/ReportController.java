/*
 * Serves the environment report and the discovery summary as JSON under /api/reports, passing each
 * request straight to ReportService with no parameters.
 */
package com.obnonex.managementconsole.domain.report;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(
        value = { "/api/reports" },
        produces = MediaType.APPLICATION_JSON_VALUE
)
public class ReportController {

    // Uses the same ReportService bean type as EventReportController, which serves the event-level
    // reports under /api/reports/events.
    @Autowired
    private ReportService reportService;

    @GetMapping(value = "/environment")
    public EnvironmentReport getEnvironmentReport() {
        return reportService.loadEnvironmentReport();
    }

    @GetMapping(value = "/discovery")
    public DiscoverySummary getDiscoverySummary() throws IOException {
        return reportService.getDiscoverySummary();
    }
}
