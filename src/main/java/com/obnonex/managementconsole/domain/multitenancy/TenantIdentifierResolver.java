package com.obnonex.managementconsole.domain.multitenancy;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class TenantIdentifierResolver implements CurrentTenantIdentifierResolver {
    static final String DEFAULT_TENANT = "public";

    @Value("${obnonex.multitenancy.enabled}")
    private boolean multitenancyEnabled;

    // Resolution order:
    // 1. Return public in non-multitenant mode
    // 2. If there is a current session, use that
    // 3. Otherwise use the tenant stored in the TenantContext
    // 4. If nothing is set, return public
    @Override
    public String resolveCurrentTenantIdentifier() {
        // A JWT session's tenant takes precedence over TenantContext. A request thread therefore
        // follows its authenticated user even if the context holds another tenant.
        if (!multitenancyEnabled) {
            return DEFAULT_TENANT;
        }
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth instanceof JwtAuthenticatedSession session) {
            return session.getTenantId();
        }
        else if (TenantContext.isTenantIdSet()) {
            return TenantContext.getTenantId();
        }
        // The shared "public" schema is the fallback when nothing identifies a tenant.
        return DEFAULT_TENANT;
    }

    @Override
    public boolean validateExistingCurrentSessions() {
        return true;
    }

}
