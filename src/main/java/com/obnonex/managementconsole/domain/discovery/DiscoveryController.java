/*
 * Serves discovery data and settings as JSON under /api/discovery, and each handler passes
 * straight through to DiscoveryService. The reads are a paged endpoint search and the list of
 * unique endpoints. The writes replace the discovery settings and switch discovery per
 * application, both answering 204 with no body.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;

import jakarta.validation.Valid;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/discovery", produces = MediaType.APPLICATION_JSON_VALUE)
public class DiscoveryController {
	
    @Autowired
    private DiscoveryService discoveryService;

    @UnusedByUI(reason = "search is done in UI")
    @GetMapping("/endpoints/search")
    public Page<DiscoveredEndpoint> search(final DiscoveryFilter filter, final Pageable pageable) throws IOException {
        return discoveryService.search(filter, pageable);
    }
    
    @GetMapping("/endpoints")
    public List<DiscoveredEndpoint> getAllUniqueEndpoints() throws IOException {
        
    	return discoveryService.getAllUniqueEndpoints();
    	
    }

    @GetMapping("/settings")
    public DiscoverySettings getSettings() {

        return discoveryService.getSettings();
    }

    @PutMapping("/settings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updateSettings(@Valid @RequestBody final DiscoverySettings discoverySettings) {

        discoveryService.updateSettings(discoverySettings);
    }

    @PutMapping("/applications")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@applicationAccess.updateApplicationsDiscovery(principal, #discoveryApplicationsRequest)")
    public void updateApplications(
            @Valid @RequestBody final DiscoveryApplicationSettings discoveryApplicationsRequest)
    {
        discoveryService.updateApplications(discoveryApplicationsRequest);
    }
}
