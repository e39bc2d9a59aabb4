/*
 * REST endpoints under /api/applications that delegate to ApplicationService, ReportService and
 * DiscoveryService. Each single-application endpoint is guarded by a @PreAuthorize expression,
 * evaluated before the method runs. The expression calls the applicationAccess bean, or
 * instanceAccess for instance assignment, with the principal, the path id and sometimes the
 * request body. The list endpoint instead drops elements one by one with @PostFilter after
 * loading. Responses are JSON, except the properties download, which streams raw bytes.
 */
package com.obnonex.managementconsole.domain.application;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.discovery.DiscoveredEndpoint;
import com.obnonex.managementconsole.domain.discovery.DiscoveryService;
import com.obnonex.managementconsole.domain.discovery.DiscoverySettings;
import com.obnonex.managementconsole.domain.report.ActivityReport;
import com.obnonex.managementconsole.domain.report.ActivityReportFilter;
import com.obnonex.managementconsole.domain.report.ReportService;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/applications", produces = MediaType.APPLICATION_JSON_VALUE)
public class ApplicationController {

	@Autowired
	private ApplicationService applicationService;

	@Autowired
	private ReportService reportService;

    @Autowired
    private DiscoveryService discoveryService;
	
	@PostMapping
	@ResponseStatus(HttpStatus.CREATED)
	@PreAuthorize("@applicationAccess.create(principal, #request)")
	public CreateEntityResponse<Integer> create(@Valid @RequestBody ApplicationRequest request) {
		return applicationService.create(request);
	}

	@UnusedByUI
	@GetMapping("/{id}")
	@PreAuthorize("@applicationAccess.view(principal, #id)")
	public Application get(@PathVariable Integer id) {
		return applicationService.load(id);
	}

	/**
	 * Content type and Content-Disposition are set before copying, because headers cannot change
	 * once the body starts streaming. FileCopyUtils.copy then writes the bytes and closes the
	 * output stream.
	 */
	@GetMapping(value="/{id}/obnonex.properties", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@PreAuthorize("@applicationAccess.view(principal, #id)")
	public void downloadObnonexPropertiesFile(HttpServletResponse response, @PathVariable Integer id) throws IOException {
		byte[] fileContent = applicationService.generateObnonexPropertiesFile(id);
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
		response.addHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=obnonex.properties");
		FileCopyUtils.copy(fileContent, response.getOutputStream());
	}

	/**
	 * Uses editWithPolicy and passes the request body, so the check can take the requested policy
	 * into account, not just the application id.
	 */
	@PutMapping("/{id}")
	@PreAuthorize("@applicationAccess.editWithPolicy(principal, #id, #request)")
	public Application update(@PathVariable Integer id, @Valid @RequestBody ApplicationRequest request) {
		return applicationService.update(id, request);
	}

	@GetMapping("/{id}/application-key")
	@PreAuthorize("@applicationAccess.view(principal, #id)")
	public ApplicationKey getApplicationKey(@PathVariable Integer id) {
		return applicationService.getApplicationKey(id);
	}

	/**
	 * The whole ApplicationKey body is passed on to updateApplicationKey, and the updated pair is
	 * returned.
	 */
	@PutMapping("/{id}/application-key/enable")
	@PreAuthorize("@applicationAccess.edit(principal, #id)")
	public ApplicationKey enable(@PathVariable Integer id, @RequestBody ApplicationKey applicationKey) {
		return applicationService.updateApplicationKey(id, applicationKey);
	}

	/**
	 * A PUT with no body regenerates the key and returns the new key with its enabled flag.
	 */
	@PutMapping("/{id}/application-key")
	@PreAuthorize("@applicationAccess.edit(principal, #id)")
	public ApplicationKey regenerateApplicationKey(@PathVariable Integer id) {
		return applicationService.regenerateApplicationKey(id);
	}

	@GetMapping
	@JsonView(Views.Restricted.class)
	@PostFilter("@applicationAccess.postFilter(principal, filterObject)")
	public List<Application> loadAll() {
		ApplicationFilter applicationFilter = new ApplicationFilter();
		return applicationService.loadAll(applicationFilter);
	}

	/**
	 * Returns 204 with no body after the service deletes the application.
	 */
	@DeleteMapping("/{id}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@PreAuthorize("@applicationAccess.delete(principal, #id)")
	public void delete(@PathVariable Integer id) {
	    applicationService.delete(id);
	}

    /**
     * Authorized through the instanceAccess bean rather than applicationAccess, with the target
     * application id and the assignment request.
     */
    @PutMapping("/{id}/instances")
    @PreAuthorize("@instanceAccess.updateAgentsApplication(principal, #id, #request)")
    public void updateInstances(@PathVariable Integer id, @Valid @RequestBody AssignInstancesRequest request) {
    	applicationService.updateInstances(id, request);
    }

    /**
     * The filter is bound from query parameters, and the path id overwrites any applicationId
     * supplied there. This keeps the report scoped to the application that passed the view check.
     */
    @GetMapping("/{id}/activity")
    @PreAuthorize("@applicationAccess.view(principal, #id)")
    public ActivityReport getApplicationActivity(@PathVariable Integer id, ActivityReportFilter filter, Pageable pageable) {
        filter.setApplicationId(id);
        return reportService.getActivityReport(filter, pageable);
    }
    
    /**
     * Only discoveryEnabled is taken from the validated body, and the response is 204.
     */
    @PutMapping("/{id}/discovery/settings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@applicationAccess.edit(principal, #id)")
    public void updateDiscoverySettings(@PathVariable Integer id, @Valid @RequestBody DiscoverySettings request) {
        applicationService.updateDiscoverySettings(id, request.getDiscoveryEnabled());
    }
    
    /**
     * Returns the discovery service's unique endpoints for this application.
     */
    @GetMapping("/{id}/discovery/endpoints")
    @PreAuthorize("@applicationAccess.view(principal, #id)")
    public List<DiscoveredEndpoint> getApplicationDiscoveryEndpoints(@PathVariable Integer id) throws IOException {
        return discoveryService.getUniqueEndpointsByApplicationId(id);
    }
}
