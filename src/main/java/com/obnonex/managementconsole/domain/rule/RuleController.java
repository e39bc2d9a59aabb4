/*
 * Serves GET /api/rules. It loads every rule and then keeps only those whose mod's policy passes
 * the caller's policyAccess post-filter check.
 */
package com.obnonex.managementconsole.domain.rule;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.Views;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/rules", produces = MediaType.APPLICATION_JSON_VALUE)
public class RuleController {

    @Autowired
    private ArmrRuleService ruleService;

    @GetMapping
    @JsonView(Views.Restricted.class)
    @PostFilter("@policyAccess.postFilter(principal, filterObject.mod.policy)")
    public List<ArmrRuleSummary> loadAll() throws ResourceNotFoundException {
        return ruleService.loadAll();
    }
}
