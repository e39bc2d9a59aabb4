/*
 * Current version 2 agent routes under /api/2/agents. Unlike the other two controllers it has no
 * multitenancy condition, so it is registered either way. It follows the same flow as version 1
 * with AgentAPIVersion.V2, which the onboarding service treats like V1 for container fields.
 * Status and download identify the agent by the instance id of the authenticated UserAccount
 * rather than by a path id.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.core.exception.InvalidInstanceStatusException;
import com.obnonex.managementconsole.domain.file.File;
import com.obnonex.managementconsole.domain.file.FileService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/2/agents", produces = MediaType.APPLICATION_JSON_VALUE)
public class AgentControllerV2 extends AbstractAgentController {

    @Autowired
    private FileService fileService;

    @PostMapping
    public AgentOnboardingResponse onboard(@RequestBody final AgentOnboardingRequest instanceRequest, final HttpServletRequest request) {
        return super.onboard(instanceRequest, request, AgentAPIVersion.V2);
    }

    @PutMapping("/status")
    public AgentStatusResponse status(@Valid @RequestBody final AgentStatusRequest instanceRequest, final HttpServletRequest request)
    throws InvalidInstanceStatusException {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Because the id is taken from the principal, an agent can only report status for its own
        // instance.
        final int agentId = ((UserAccount) auth.getPrincipal()).getInstanceId();
        return super.status(instanceRequest, request, agentId, AgentAPIVersion.V2);
    }

    @GetMapping(value = "/file/{fileName:.+}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void downloadFile(final HttpServletResponse response, @PathVariable String fileName) throws IOException {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        final int agentId = ((UserAccount) auth.getPrincipal()).getInstanceId();
        // The file is loaded by the requested name and the caller's instance id.
        File file = fileService.load(fileName, agentId);

        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        // The file name goes into the header exactly as it was received in the path.
        response.addHeader("Content-Disposition", "attachment; filename=" + fileName);
        // The whole content is copied into the response stream, and null content yields an empty
        // body.
        FileCopyUtils.copy(file.getContent() != null ? file.getContent() : "".getBytes(),response.getOutputStream());
    }
}
