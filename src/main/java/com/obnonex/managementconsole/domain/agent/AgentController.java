/*
 * Unversioned agent routes under /api/nodes, registered only when obnonex.multitenancy.enabled is
 * false. Both endpoints delegate to the base handlers with AgentAPIVersion.V0, so onboarded
 * containers get the Java-specific runtime fields.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.core.exception.InvalidInstanceStatusException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/nodes", produces = MediaType.APPLICATION_JSON_VALUE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class AgentController extends AbstractAgentController {

    @PostMapping
    public AgentOnboardingResponse onboard(@RequestBody final AgentOnboardingRequest instanceRequest, final HttpServletRequest request) {
        return super.onboard(instanceRequest, request, AgentAPIVersion.V0);
    }

    /**
     * The agent id comes from the path, so this check is what ties it to the caller: the update is
     * refused unless the authenticated principal's instanceId equals that id.
     */
    @PreAuthorize("principal.instanceId.equals(#id)")
    @PutMapping("/{id}/status")
    public AgentStatusResponse status(@PathVariable final Integer id, @Valid @RequestBody final AgentStatusRequest instanceRequest, final HttpServletRequest request)
    throws InvalidInstanceStatusException {
        return super.status(instanceRequest, request, id, AgentAPIVersion.V0);
    }
}
