/*
 * Offers REST endpoints for mods under one policy at /api/policies/{policyId}/mods. Each endpoint
 * is guarded by a policyAccess check matching its action: view, createArmr, editArmr or
 * deleteArmr. Request bodies go through GroupValidator groups before any service call. Create,
 * delete and update go through PolicyService, while listing, test parsing, single loads and
 * metadata call ArmrModService directly.
 */
package com.obnonex.managementconsole.domain.mod;

import armrlang.java.InvalidArmrAppException;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.GroupValidator;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.policy.PolicyService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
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
@RequestMapping(path = "/api/policies/{policyId}/mods", produces = "application/json")
public class PolicyModController {

    @Autowired
    private ArmrModService modService;
    @Autowired
    private PolicyService policyService;

    @GetMapping
    @JsonView(Views.Restricted.class)
    @UnusedByUI(reason = "All mods are loaded using ModController")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public List<ArmrMod> getModsByPolicyAndFilter(@PathVariable final Integer policyId, final ArmrModFilter filter) {
        // The path id overwrites any policy id in the query filter, so the filter cannot widen the
        // listing to another policy.
        filter.setPolicyId(policyId);
        return modService.loadByFilter(filter);
    }

    /**
     * A dry run: it parses and validates the content and saves nothing, and a name clash only
     * shows up as the duplicate flag on the returned mods.
     */
    @PostMapping("/test")
    @PreAuthorize("@policyAccess.createArmr(principal, #policyId)")
    public List<ArmrMod> parseArmrFile(
           @PathVariable final Integer policyId,
           @RequestBody final ArmrModRequest request) throws DuplicatedEntityException, InvalidArmrAppException, IOException {
        // Only the fields in the parse group are required for a dry run.
        GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD, ArmrModRequest.ParseModValidation.class);

        return modService.parseFile(policyId, request);
    }

    @PostMapping
    @JsonView(Views.Restricted.class)
    @ResponseStatus(HttpStatus.CREATED)
    @PreAuthorize("@policyAccess.createArmr(principal, #policyId)")
    public CreateModsResponse createMods(@PathVariable final Integer policyId, @RequestBody final List<ArmrModRequest> requests) throws DuplicatedEntityException, InvalidArmrAppException, IOException {
        // Every request is validated before any is processed, so one invalid entry rejects the
        // whole batch before anything is created. The mandatory-field check uses the create group,
        // and the format check is called without a group.
        requests.forEach(request -> {
            GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD, ArmrModRequest.CreateModValidation.class);
            GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);
        });

        // The response wraps the mods returned by PolicyService together with their rule sets.
        return new CreateModsResponse(policyService.addModsToPolicy(policyId, requests));
    }

    @DeleteMapping(path = "/{modId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@policyAccess.deleteArmr(principal, #policyId)")
    public void deleteMod(@PathVariable final Integer policyId, @PathVariable final Integer modId) {
        // A successful delete returns 204 with no body.
        policyService.deleteMod(policyId, modId);
    }

    @PutMapping(path = "/{modId}")
    @PreAuthorize("@policyAccess.editArmr(principal, #policyId)")
    public void updateMod(@PathVariable final Integer policyId,
                          @PathVariable final Integer modId,
                          @RequestBody ArmrModRequest request) throws DuplicatedEntityException, IOException {
        // Mandatory fields are checked against the update group first, and format checks run after
        // them.
        GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD, ArmrModRequest.UpdateModValidation.class);
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);
        policyService.updateMod(policyId, modId, request);
    }

    @GetMapping(path = "/{modId}")
    @JsonView(Views.Restricted.class)
    @UnusedByUI
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public ArmrMod loadMod(@PathVariable final Integer policyId, @PathVariable final Integer modId) {
        // A mod from a different policy makes the service throw IllegalArgumentException instead
        // of returning it.
        return modService.getMod(policyId, modId);
    }

    @GetMapping(path = "/{modId}/metadata")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public Map<String, Object> getModMetadata(@PathVariable final Integer policyId, @PathVariable final Integer modId) {
        // The metadata is read from the mod's stored ARMR content only after the policy membership
        // check.
        return modService.getModMetadata(policyId, modId);
    }
}
