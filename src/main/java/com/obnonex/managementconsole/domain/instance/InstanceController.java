/*
 * Exposes instances over REST under /api/instances as JSON: read one, update application and
 * status, list by filter, delete one or many, and change discovery settings. Every handler
 * forwards to InstanceService, and access is decided by the instanceAccess bean, checked before
 * the call by @PreAuthorize or, for the list, applied to the result by @PostFilter.
 */
package com.obnonex.managementconsole.domain.instance;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.domain.discovery.DiscoverySettings;

import jakarta.validation.Valid;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/instances", produces = APPLICATION_JSON_VALUE)
public class InstanceController {

    // *****************************************************************************************************************
    // Variables
    // *****************************************************************************************************************

    @Autowired
    private InstanceService instanceService;

    // *****************************************************************************************************************
    // Read methods
    // *****************************************************************************************************************

    @UnusedByUI
    @GetMapping(value = "/{id}")
    @PreAuthorize("@instanceAccess.view(principal, #id)")
    public Instance get(@PathVariable Integer id) {
        // Runs only if instanceAccess.view allows the principal this id; otherwise Spring Security
        // denies the request before the service is reached.
        return this.instanceService.load(id);
    }

    // *****************************************************************************************************************
    // Update method
    // *****************************************************************************************************************

    @PutMapping(value = "/{id}")
    @PreAuthorize("@instanceAccess.edit(principal, #id, #request.applicationId)")
    public Instance update(@PathVariable Integer id, @Valid @RequestBody UpdateInstanceRequest request) {
        // The access check receives both the instance id and the application id taken from the
        // body; a body that fails bean validation is rejected before the method is invoked.
        return this.instanceService.updateApplicationAndStatus(id, request);
    }

    // *****************************************************************************************************************
    // Query methods
    // *****************************************************************************************************************

    @GetMapping
    @PostFilter("@instanceAccess.postFilter(principal, filterObject)")
    public List<Instance> getAllByFilter(InstanceFilter filter) {
        // With no @RequestBody, InstanceFilter is bound from query parameters through its setters,
        // so applicationId=5 gives a one-element applicationIds list; @PostFilter then removes
        // each instance the principal may not see from the returned list, which must therefore be
        // modifiable.
        return this.instanceService.getAllByFilter(filter);
    }

    // *****************************************************************************************************************
    // Delete methods
    // *****************************************************************************************************************

    @DeleteMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@instanceAccess.delete(principal, #ids)")
    public void deleteInstances(@RequestParam(name = "ids") List<Integer> ids) {
        // Ids come from the ids parameter, repeated or comma-separated as in ids=1,2, and the
        // access check covers the whole list before anything is deleted.
        this.instanceService.deleteInstancesByIds(ids);
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@instanceAccess.delete(principal, #id)")
    public void deleteInstance(@PathVariable Integer id) {
        // Wraps the id in a one-element list so both delete endpoints use the same service method;
        // the access check here gets the single id, not a list.
        this.instanceService.deleteInstancesByIds(Collections.singletonList(id));
    }

    // *****************************************************************************************************************
    // Instance discovery settings
    // *****************************************************************************************************************

    @PutMapping("/{id}/discovery/settings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@instanceAccess.edit(principal, #id, null)")
    public void updateDiscoverySettings(
            @PathVariable Integer id, @Valid @RequestBody DiscoverySettings request) {

        // The edit check gets null as application id because no application change is requested,
        // and only discoveryEnabled is taken from the settings body.
        this.instanceService.updateDiscoverySettings(id, request.getDiscoveryEnabled());
    }

}
