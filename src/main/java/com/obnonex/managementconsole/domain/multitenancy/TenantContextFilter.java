package com.obnonex.managementconsole.domain.multitenancy;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Multi-tenant mode only: whatever tenant a request set on its thread is removed when the request ends, also when it
 * failed, so that the pooled thread's next request does not start in that tenant.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class TenantContextFilter extends OncePerRequestFilter {

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        try {
            chain.doFilter(request, response);
        } finally {
            multiTenancyService.clearTenant();
        }
    }
}
