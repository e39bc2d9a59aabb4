/*
 * Shared handlers behind the versioned agent routes: subclasses choose the route and API version,
 * then delegate here. Onboarding validates the body in two passes, overwrites its IP address with
 * the one resolved from the servlet request, and passes the request and version to the onboarding
 * service. A status update only stamps the IP and forwards the request to the status service under
 * the given agent id.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidInstanceStatusException;
import com.obnonex.managementconsole.core.util.IpAddressResolver;
import com.obnonex.managementconsole.domain.GroupValidator;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base controller for agent onboarding and status updates. Specific versions of the agent API
 * extend this controller.
 */
public class AbstractAgentController {

    @Autowired
    private AgentOnboardingService agentOnboardingService;

    @Autowired
    private AgentStatusService agentStatusService;

    @Autowired
    private IpAddressResolver ipAddressResolver;

    protected AgentOnboardingResponse onboard(final AgentOnboardingRequest instanceRequest, final HttpServletRequest request, final AgentAPIVersion agentAPIVersion) {

        // Validate request.
        GroupValidator.<AgentOnboardingRequest>validateFields(instanceRequest, ErrorCode.MANDATORY_FIELD, BaseAgentRequest.OnboardAgentValidation.class);
        GroupValidator.<AgentOnboardingRequest>validateFields(instanceRequest, ErrorCode.FIELD_FORMAT);

        // Set after validation and before the service call, because the service reads the IP for
        // the platform lookup and for generating a name.
        instanceRequest.setIpAddress(ipAddressResolver.resolveIpAddress(request));
        return agentOnboardingService.onboard(instanceRequest, agentAPIVersion);
    }

    protected AgentStatusResponse status(final AgentStatusRequest instanceRequest, final HttpServletRequest request, final int agentId, final AgentAPIVersion agentAPIVersion)
    throws InvalidInstanceStatusException {
        instanceRequest.setIpAddress(ipAddressResolver.resolveIpAddress(request));
        return agentStatusService.updateStatus(agentId, instanceRequest, agentAPIVersion);
    }

}
