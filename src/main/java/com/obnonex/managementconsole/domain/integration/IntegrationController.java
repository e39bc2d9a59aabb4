/*
 * Exposes the integration endpoints under /api/integration, each returning JSON. The two Tenable
 * endpoints read the access and secret keys from request headers on every call and pass them
 * straight to TenableService. One lists assets as platforms, and the other builds a patched
 * vulnerability report for the platform id in the request body. The CVE patch report endpoint
 * takes no keys and passes the body's platform id and CVE names to CvePatchReportService. An
 * IOException from the Tenable calls propagates out of the handlers.
 */
package com.obnonex.managementconsole.domain.integration;

import com.obnonex.managementconsole.domain.integration.cvereport.CveInstancePatchSummary;
import com.obnonex.managementconsole.domain.integration.cvereport.CvePatchReportRequest;
import com.obnonex.managementconsole.domain.integration.cvereport.CvePatchReportService;
import com.obnonex.managementconsole.domain.integration.tenable.PatchedTenableVulnerabilityReport;
import com.obnonex.managementconsole.domain.integration.tenable.TenableReportRequest;
import com.obnonex.managementconsole.domain.integration.tenable.TenableService;
import com.obnonex.managementconsole.domain.platform.Platform;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/integration", produces = MediaType.APPLICATION_JSON_VALUE)
public class IntegrationController {

    @Autowired
    private TenableService tenableService;
    @Autowired
    private CvePatchReportService cvePatchReportService;


    @GetMapping("/tenable/assets")
    public List<Platform> getAssets(
            @NotEmpty @RequestHeader("tenable-access-key") String accessKey,
            @NotEmpty @RequestHeader("tenable-secret-key") String secretKey) throws IOException {
        return tenableService.getAssets(accessKey, secretKey);
    }

    @PostMapping("/tenable")
    public PatchedTenableVulnerabilityReport createVulnerabilityReport(
            @Valid @RequestBody TenableReportRequest request,
            @NotEmpty @RequestHeader("tenable-access-key") String accessKey,
            @NotEmpty @RequestHeader("tenable-secret-key") String secretKey) throws IOException {
        return tenableService.createReport(accessKey, secretKey, request.getPlatformId());
    }

    @PostMapping("/cve-patch-report")
    public List<CveInstancePatchSummary> cvePatchReport(
            @Valid @RequestBody CvePatchReportRequest request) {
        // CVE names that the lookup does not find produce no entry, so the result can be shorter
        // than the list sent.
        return cvePatchReportService.createReport(request.getPlatformId(), request.getCves());
    }
}
