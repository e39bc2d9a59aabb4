/*
 * Exposes the LDAP server settings under /api/system-settings/ldap-server. GET and PUT load and
 * store the settings through SystemSettingService. POST /test hands a submitted configuration to
 * LdapService without storing it. Bodies must pass LdapServerSettings validation first, and the
 * controller is registered only when obnonex.multitenancy.enabled is false.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.obnonex.managementconsole.domain.login.LdapService;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/system-settings/ldap-server", produces = APPLICATION_JSON_VALUE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class LdapSystemSettingController {

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private LdapService ldapService;

    @GetMapping
    public LdapServerSettings getLdapSettings() {
        return systemSettingService.loadLdapSettings();
    }

    @PutMapping
    public LdapServerSettings updateLdapSettings(@Valid @RequestBody LdapServerSettings settings) {
        return systemSettingService.updateLdapSettings(settings);
    }

    @PostMapping("/test")
    public LdapServerSettings testLdapSettings(@Valid @RequestBody LdapServerSettings settings) {
        // Any exception from the test call reaches the caller, and on success the same settings
        // object is echoed back.
        ldapService.testLdapSettings(settings);
        return settings;
    }

}
