/*
 * Deprecated version 1 agent routes under /api/1/agents, registered only when multitenancy is
 * disabled. Onboarding delegates with AgentAPIVersion.V1, so container runtime fields come from
 * the generic runtime properties. Status and file download take no id from the path. Each reads
 * the instance id of the authenticated UserAccount, which must already be the security principal
 * when these run.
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
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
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

@Deprecated
@RestController
@RequestMapping(value = "/api/1/agents", produces = MediaType.APPLICATION_JSON_VALUE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class AgentControllerV1 extends AbstractAgentController {

    @Autowired
    private FileService fileService;

    @PostMapping
    public AgentOnboardingResponse onboard(@RequestBody final AgentOnboardingRequest instanceRequest, final HttpServletRequest request) {
        return super.onboard(instanceRequest, request, AgentAPIVersion.V1);
    }

    @PutMapping("/status")
    public AgentStatusResponse status(@Valid @RequestBody final AgentStatusRequest instanceRequest, final HttpServletRequest request)
    throws InvalidInstanceStatusException {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // The cast fails with a ClassCastException if the principal is not a UserAccount.
        final int agentId = ((UserAccount) auth.getPrincipal()).getInstanceId();
        return super.status(instanceRequest, request, agentId, AgentAPIVersion.V1);
    }

    /**
     * The .+ pattern lets the whole final path segment, dots included, bind to fileName.
     */
    @GetMapping(value = "/file/{fileName:.+}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void downloadFile(final HttpServletResponse response, @PathVariable String fileName) throws IOException {
        final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        final int agentId = ((UserAccount) auth.getPrincipal()).getInstanceId();
        // The file is looked up by its name together with this agent's instance id.
        File file = fileService.load(fileName, agentId);

        // Headers are set before any body bytes, because they cannot change once the output stream
        // is committed.
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        response.addHeader("Content-Disposition", "attachment; filename=" + fileName);
        // Null content is replaced by an empty byte array, so the agent gets an empty download
        // instead of a copy of null.
        FileCopyUtils.copy(file.getContent() != null ? file.getContent() : "".getBytes(),response.getOutputStream());
    }
}
