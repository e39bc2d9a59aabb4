package com.obnonex.managementconsole.domain.multitenancy;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.systemsetting.ArmrSettings;

import jakarta.validation.Valid;

import java.util.Optional;

import org.flywaydb.core.Flyway;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The operator's calls in multi-tenant mode (AdminSecurityConfig admits them without authentication).
 */
@RestController
@RequestMapping("/admin/api/organizations")
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class OrganizationAdminController {

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private Flyway flyway;

    /**
     * Creates the organization's schema and migrates it with the program's own Flyway scripts, seed rows included.
     */
    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public void createOrganization(@Valid @RequestBody OrganizationRequest request) {
        if (multiTenancyService.getAllTenantIds().contains(request.getOrgId())) {
            throw new DuplicatedEntityException(ErrorCode.INVALID_ORG_ID, "The organization exists");
        }
        Flyway.configure().configuration(flyway.getConfiguration()).schemas(request.getOrgId()).load().migrate();
    }

    /**
     * E-mails the ARMR push notice for the settings to the organization's users.
     */
    @PostMapping("/armr")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void sendArmrPushNotification(@RequestParam String orgId, @RequestBody ArmrSettings settings) {
        multiTenancyService.setTenantByTenantIdStr(Optional.of(orgId));
        notificationService.sendArmrPushNotification(settings.armrPushPolicy());
    }
}
