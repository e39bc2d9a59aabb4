/*
 * Holds the current tenant id per thread and mirrors it into the logging MDC under "orgId", so log
 * lines carry the tenant. setTenantId and clear keep the two in step.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import org.slf4j.MDC;

final class TenantContext {
    private TenantContext() {}

    /**
     * Inheritable, so threads started by a thread that has a tenant begin with the same tenant.
     */
    private static final InheritableThreadLocal<String> CURRENT_TENANT = new InheritableThreadLocal<>();

    static void setTenantId(String tenantId) {
        CURRENT_TENANT.set(tenantId);
        MDC.put("orgId", tenantId);
    }

    static String getTenantId() {
        return CURRENT_TENANT.get();
    }

    static void clear() {
        CURRENT_TENANT.remove();
        MDC.remove("orgId");
    }

    static boolean isTenantIdSet() {
        return getTenantId() != null;
    }
}
