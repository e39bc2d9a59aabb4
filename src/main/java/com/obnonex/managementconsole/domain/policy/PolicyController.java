/*
 * REST endpoints under /api/policies for listing, creating, updating and deleting policies,
 * switching their mods and rules on and off, applying them to applications and downloading their
 * rules file. Each handler passes straight to PolicyService or ApplicationService; create and update
 * validate the request in the two passes of TeamController.
 */
package com.obnonex.managementconsole.domain.policy;

import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.HttpStatus.NO_CONTENT;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.GroupValidator;
import com.obnonex.managementconsole.domain.application.ApplicationService;
import com.obnonex.managementconsole.domain.file.File;
import com.obnonex.managementconsole.domain.file.FileType;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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
@RequestMapping(value = "/api/policies", produces = APPLICATION_JSON_VALUE)
public class PolicyController {

    @Autowired
    private PolicyService policyService;
    @Autowired
    private ApplicationService applicationService;

    @GetMapping
    @PostFilter("@policyAccess.postFilter(principal, filterObject)")
    public List<Policy> loadAll() {
        return policyService.loadAll();
    }

    @GetMapping("/{policyId}")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public Policy load(@PathVariable Integer policyId) {
        return policyService.load(policyId);
    }

    /**
     * With originalPolicyId the new policy starts with copies of that policy's mods and rules.
     */
    @PostMapping
    @ResponseStatus(CREATED)
    @PreAuthorize("@policyAccess.create(principal, #request)")
    public CreateEntityResponse<Integer> create(@RequestBody PolicyRequest request) throws DuplicatedEntityException {
        GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD, PolicyRequest.CreatePolicyValidation.class);
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);
        return policyService.create(request);
    }

    @PutMapping("/{policyId}")
    @ResponseStatus(NO_CONTENT)
    @PreAuthorize("@policyAccess.editArmr(principal, #policyId)")
    public void update(@PathVariable Integer policyId, @RequestBody PolicyRequest request) throws DuplicatedEntityException {
        GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD, PolicyRequest.UpdatePolicyValidation.class);
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);
        policyService.update(policyId, request);
    }

    @DeleteMapping("/{policyId}")
    @ResponseStatus(NO_CONTENT)
    @PreAuthorize("@policyAccess.deleteArmr(principal, #policyId)")
    public void delete(@PathVariable Integer policyId) {
        policyService.delete(policyId);
    }

    /**
     * Reads modsToEnable and modsToDisable from the body.
     */
    @PutMapping("/{policyId}/mods")
    @ResponseStatus(NO_CONTENT)
    @PreAuthorize("@policyAccess.editArmr(principal, #policyId)")
    public void toggleMods(@PathVariable Integer policyId, @RequestBody PolicyRequest request) {
        policyService.toggleMods(policyId, request);
    }

    /**
     * Reads rulesToEnable and rulesToDisable from the body.
     */
    @PutMapping("/{policyId}/rules")
    @ResponseStatus(NO_CONTENT)
    @PreAuthorize("@policyAccess.editArmr(principal, #policyId)")
    public void toggleRules(@PathVariable Integer policyId, @RequestBody PolicyRequest request) {
        policyService.toggleRules(policyId, request);
    }

    /**
     * Reads applicationsToApply and applicationsToDetach from the body.
     */
    @PutMapping("/{policyId}/applications")
    @ResponseStatus(NO_CONTENT)
    @PreAuthorize("@applicationAccess.updateApplicationsPolicy(principal, #policyId, #request)")
    public void updateApplications(@PathVariable Integer policyId, @RequestBody PolicyRequest request) {
        applicationService.updateApplicationsOnPolicy(policyId, request.getApplicationsToApply(), request.getApplicationsToDetach());
    }

    @GetMapping(value = "/{policyId}/file", produces = "application/octet-stream")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public void downloadRulesFile(HttpServletResponse response, @PathVariable Integer policyId) throws IOException {
        File file = policyService.getPolicyRulesFile(policyId);
        response.setContentType("application/octet-stream");
        response.addHeader("Content-Disposition", "attachment; filename=" + FileType.POLICY_RULES.getFileName());
        FileCopyUtils.copy(file.getContent(), response.getOutputStream());
    }
}
