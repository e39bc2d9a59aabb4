/*
 * REST endpoints under /api/policies/{policyId}/rules to list, create, load for editing, update
 * and delete one policy's rules and to read a rule's metadata. Each endpoint is guarded by a
 * policyAccess check on the policy id from the path. Create and update read the raw JSON body and
 * bind it to the request class tied to the ruleType path segment, then pass it to PolicyService.
 * The reads go straight to ArmrRuleService.
 */
package com.obnonex.managementconsole.domain.rule;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.policy.PolicyService;
import com.obnonex.managementconsole.domain.rule.ruleswizard.BaseRulesWizardRequest;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
@RequestMapping(value = "/api/policies/{policyId}/rules", produces = MediaType.APPLICATION_JSON_VALUE)
public class PolicyRuleController {

    @Autowired
    private ArmrRuleService ruleService;
    @Autowired
    private PolicyService policyService;
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Query parameters bind into RuleFilter. The path's policy id then overwrites any policyId
     * given there, so the query covers the same policy that passed the access check.
     */
    @GetMapping
    @JsonView(Views.Restricted.class)
    @UnusedByUI(reason = "All mods are loaded using RuleController")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public List<ArmrRuleSummary> getRuleSummariesByPolicyAndFilter(@PathVariable final Integer policyId, final RuleFilter ruleFilter) throws ResourceNotFoundException {
        ruleFilter.setPolicyId(policyId);
        return ruleService.loadByFilter(ruleFilter);
    }

    /**
     * The body arrives as a String because its target class is known only from the ruleType path
     * variable. An unknown ruleType fails enum conversion before this method runs.
     */
    @PostMapping("/{ruleType}")

    @JsonView(Views.Restricted.class)
    @ResponseStatus(HttpStatus.CREATED)
    @PreAuthorize("@policyAccess.createArmr(principal, #policyId)")
    public ArmrRuleSummary createRule(@PathVariable final Integer policyId,
                                      @PathVariable final RulesWizardType ruleType,
                                      @RequestBody final String request)
            throws DuplicatedEntityException, IOException {

        final BaseRulesWizardRequest ruleRequest = objectMapper.readValue(request, ruleType.getRequestClass());
        return policyService.addRuleToPolicy(policyId, ruleRequest);
    }

    /**
     * Needs only view access, since it returns the rule rebuilt from the mod content without
     * changing anything.
     */
    @GetMapping("/{ruleId}")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public BaseRulesWizardRequest loadRuleToEdit(
            @PathVariable final Integer policyId,
            @PathVariable final Integer ruleId) throws Exception {
        return ruleService.loadRuleToEdit(policyId, ruleId);
    }

    @PutMapping("/{ruleType}/{ruleId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@policyAccess.editArmr(principal, #policyId)")
    public void updateRule(@PathVariable final RulesWizardType ruleType,
                           @PathVariable final Integer policyId,
                           @PathVariable final Integer ruleId,
                           @RequestBody final String request) throws IOException {

        // Binding uses the request class of the given ruleType, which may differ from the type the
        // rule was created with.
        final BaseRulesWizardRequest ruleRequest = objectMapper.readValue(request, ruleType.getRequestClass());
        policyService.updateRule(policyId, ruleId, ruleRequest);
    }

    @DeleteMapping("/{ruleId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@policyAccess.deleteArmr(principal, #policyId)")
    public void deleteRule(@PathVariable final Integer policyId, @PathVariable final Integer ruleId) throws IOException {
        // PolicyService receives only the ids and is left to resolve the policy.
        policyService.deleteRule(policyId, ruleId);
    }

    /**
     * Uses the same view-level access as reading the rule.
     */
    @GetMapping("/{ruleId}/metadata")
    @PreAuthorize("@policyAccess.view(principal, #policyId)")
    public Map<String, Object> getRuleMetadata(@PathVariable final Integer policyId, @PathVariable final Integer ruleId) {
        return ruleService.getRuleMetadata(policyId, ruleId);
    }
}
