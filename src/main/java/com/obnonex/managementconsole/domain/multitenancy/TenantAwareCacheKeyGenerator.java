package com.obnonex.managementconsole.domain.multitenancy;

import java.lang.reflect.Method;

import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.cache.interceptor.SimpleKeyGenerator;

/**
 * The default cache key, the method parameters, together with the current tenant, so that tenants never share an
 * entry.
 */
public class TenantAwareCacheKeyGenerator implements KeyGenerator {

    private final TenantIdentifierResolver tenantIdentifierResolver;

    public TenantAwareCacheKeyGenerator(TenantIdentifierResolver tenantIdentifierResolver) {
        this.tenantIdentifierResolver = tenantIdentifierResolver;
    }

    @Override
    public Object generate(Object target, Method method, Object... params) {
        return new SimpleKey(tenantIdentifierResolver.resolveCurrentTenantIdentifier(),
                SimpleKeyGenerator.generateKey(params));
    }
}
