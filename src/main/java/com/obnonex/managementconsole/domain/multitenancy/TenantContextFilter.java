package com.obnonex.managementconsole.domain.multitenancy;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Multi-tenant mode only. An agent names its organization on the V2 paths in the header X-Obx-Org-Id, which sets the
 * request's tenant before the agent is authenticated (without it the agent is looked for in the default tenant).
 * Whatever tenant a request set on its thread is removed when the request ends, also when it failed, so that the
 * pooled thread's next request does not start in that tenant.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class TenantContextFilter extends OncePerRequestFilter {

    private static final String AGENT_ORG_ID_HEADER = "X-Obx-Org-Id";

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        try {
            final String agentOrgId = request.getHeader(AGENT_ORG_ID_HEADER);
            if (agentOrgId != null && request.getRequestURI().startsWith(request.getContextPath() + "/api/2/agents")) {
                multiTenancyService.setTenantByTenantIdStr(Optional.of(agentOrgId));
            }
            chain.doFilter(request, response);
        } finally {
            multiTenancyService.clearTenant();
        }
    }
}
