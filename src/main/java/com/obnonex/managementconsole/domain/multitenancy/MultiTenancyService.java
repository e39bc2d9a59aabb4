/*
 * Controls which tenant the current thread works in. A tenant id is stored in the thread-local
 * TenantContext only when multi-tenant mode is on. clearTenant removes it again, and callers
 * should pair the two so a reused thread does not carry the tenant forward. The service also
 * exposes the mode flag and the schema-based tenant list from MultiTenancyRepository.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;

@Service
public class MultiTenancyService {

    @Value("${obnonex.multitenancy.enabled}")
    boolean isMultiTenantMode;

    @Autowired
    private MultiTenancyRepository multiTenancyRepository;

    /**
     * In single-tenant mode the id is ignored even when present. In multi-tenant mode an empty id
     * counts as a login failure rather than falling back to a default tenant.
     */
    public void setTenantByTenantIdStr(Optional<String> tenantId) {
        if (!isMultiTenantMode) {
            return;
        }
        if (tenantId.isEmpty()) {
            throw new BadCredentialsException("Bad credentials");
        }
        TenantContext.setTenantId(tenantId.get());
    }

    /**
     * This removes the thread-local tenant and the "orgId" MDC entry set alongside it.
     */
    public void clearTenant() {
        TenantContext.clear();
    }

    public boolean isMultiTenantMode() {
        return isMultiTenantMode;
    }

    public List<String> getAllTenantIds() {
        return multiTenancyRepository.getAllTenantIds();
    }
}
