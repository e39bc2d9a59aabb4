/*
 * Spring Security user cache that prefixes every key with the tenant in effect at call time, so
 * the same username in two tenants gets separate entries in the shared Cache. Get, put and evict
 * must run under the same tenant to reach the same entry.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;

public class TenantAwareUserCache implements UserCache {
    private static final Log LOG = LogFactory.getLog(TenantAwareUserCache.class);

    private final Cache cache;
    private final TenantIdentifierResolver tenantIdentifierResolver;

    public TenantAwareUserCache(Cache cache, TenantIdentifierResolver tenantIdentifierResolver) {
        this.cache = cache;
        this.tenantIdentifierResolver = tenantIdentifierResolver;
    }

    /**
     * A null username yields a null key, which counts as a miss without touching the cache.
     */
    public UserDetails getUserFromCache(String username) {
        String cacheKey = tenantCacheKey(username);

        Cache.ValueWrapper element = cacheKey != null ? cache.get(cacheKey) : null;

        LOG.trace("Cache hit: " + (element != null) + "; cacheKey: " + cacheKey);

        return element != null ? (UserDetails) element.get() : null;
    }

    public void putUserInCache(UserDetails userDetails) {
        // Only agent accounts are cached
        if (((UserAccount) userDetails).isAgent()) {
            String cacheKey = tenantCacheKey(userDetails.getUsername());

            LOG.trace("Cache put: " + cacheKey);

            this.cache.put(cacheKey, userDetails);
        }
    }

    @Override
    public void removeUserFromCache(String username) {
        String cacheKey = tenantCacheKey(username);

        LOG.trace("Cache evict: " + cacheKey);

        this.cache.evict(cacheKey);
    }

    private String tenantCacheKey(String username) {
        if (username == null) {
            return null;
        }
        // Example: tenant "t1" and user "bob" give "t1:bob". With multitenancy off the resolver
        // returns "public", giving "public:bob".
        return tenantIdentifierResolver.resolveCurrentTenantIdentifier() + ":" + username;
    }
}
