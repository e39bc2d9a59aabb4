/*
 * Serves GET /api/mods with all mods. After the service returns, Spring Security's PostFilter
 * removes each mod whose policy the policyAccess bean refuses for the current principal.
 */
package com.obnonex.managementconsole.domain.mod;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.Views;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/mods", produces = "application/json")
public class ModController {

    @Autowired
    private ArmrModService modService;

    @GetMapping
    @JsonView(Views.Restricted.class)
    @PostFilter("@policyAccess.postFilter(principal, filterObject.policy)")
    public List<ArmrMod> loadAll() {
        return modService.loadAll();
    }
}
