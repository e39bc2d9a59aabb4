/*
 * Defines the application's caches, all backed by Caffeine. They are a primary manager that
 * creates caches on demand, named managers with their own expiry for websocket notifications,
 * access keys and agent settings, a standalone CVE lookup cache, and a login user cache wrapped in
 * TenantAwareUserCache. The same TenantIdentifierResolver goes to that wrapper and to the key
 * generator used for annotation-driven caching. Callers pick a non-primary manager by its
 * bean-name constant.
 */
package com.obnonex.managementconsole.core.config;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.obnonex.managementconsole.domain.multitenancy.TenantAwareCacheKeyGenerator;
import com.obnonex.managementconsole.domain.multitenancy.TenantAwareUserCache;
import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.security.core.userdetails.UserCache;

@EnableCaching
@Configuration
public class CacheManagerConfig implements CachingConfigurer {

    /**
     * cache for websocket notification
     */
    public static final String WEBSOCKET_NOTIFICATION_CACHE_MANAGER = "notificationCacheManager";
    public static final String WEBSOCKET_NOTIFICATION_CACHE_NAME = "notificationsCache";
    /**
     * This expiry is access-based, so an entry is dropped after 10 minutes without a read or
     * write.
     */
    private static final int WEBSOCKET_NOTIFICATION_CACHE_TTL_IN_MINUTES = 10;

    /**
     * cache for access key
     */
    public static final String ACCESS_KEY_CACHE_NAME = "accessKeyCache";
    public static final String ACCESS_KEY_CACHE_MANAGER = "accessKeyCacheManager";
    /**
     * This expiry is write-based, so an entry expires one minute after it is stored, however often
     * it is read.
     */
    private static final int ACCESS_KEY_CACHE_TTL_IN_MINUTES = 1;

    /**
     * cache for agent settings
     */
    public static final String AGENT_SETTINGS_CACHE_NAME = "agentSettingsCache";
    public static final String AGENT_SETTINGS_CACHE_MANAGER = "agentSettingsCacheManager";
    private static final int AGENT_SETTINGS_CACHE_TTL_IN_MINUTES = 1;
    /**
     * cache for CVE lookup
     */
    public static final String CVE_LOOKUP_CACHE = "cveLookupCache";
    private static final int CVE_LOOKUP_CACHE_TTL_IN_MINUTES = 30;

    /**
     * cache for user login
     */
    private static final String USER_CACHE_NAME = "userCache";
    /**
     * The property has no default, so it must be configured or the placeholder cannot be resolved
     * at startup.
     */
    @Value("${obnonex.security.usercache.ttl}")
    private int userCacheTTLInMinutes;

    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;

    /**
     * As primary, this manager serves unqualified injections and cache annotations that name no
     * manager. With no cache names given, it creates caches on first use with default Caffeine
     * settings and no expiry.
     */
    @Primary
    @Bean
    public CacheManager cacheManager() {
        return new CaffeineCacheManager();
    }

    @Bean(name = WEBSOCKET_NOTIFICATION_CACHE_MANAGER)
    CacheManager websocketNotificationCacheManager() {
        // Passing a cache name fixes this manager to that single cache, so lookups of any other
        // name return null.
        final CaffeineCacheManager cacheManager = new CaffeineCacheManager(WEBSOCKET_NOTIFICATION_CACHE_NAME);
        cacheManager.setCaffeine(
                Caffeine.newBuilder()
                        .expireAfterAccess(WEBSOCKET_NOTIFICATION_CACHE_TTL_IN_MINUTES, TimeUnit.MINUTES));
        return cacheManager;
    }

    /**
     * This method is not a bean, so the manager stays private and only its cache is exposed
     * through userCache.
     */
    private CacheManager userCacheManager() {
        final CaffeineCacheManager cacheManager = new CaffeineCacheManager(USER_CACHE_NAME);
        cacheManager.setCaffeine(
                Caffeine.newBuilder()
                        .expireAfterWrite(userCacheTTLInMinutes, TimeUnit.MINUTES));
        return cacheManager;
    }

    @Bean
    public UserCache userCache() {
        final Cache cache = userCacheManager().getCache(USER_CACHE_NAME);
        return new TenantAwareUserCache(cache, this.tenantIdentifierResolver);
    }

    @Bean
    public Cache cveLookupCache() {
            // This is a Cache bean, not a manager, so it is injected directly. Entries are dropped
            // after 30 minutes without access.
            return new CaffeineCache(CVE_LOOKUP_CACHE,
                Caffeine.newBuilder()
                        .expireAfterAccess(CVE_LOOKUP_CACHE_TTL_IN_MINUTES, TimeUnit.MINUTES)
                        .build());
    }

    @Override
    public KeyGenerator keyGenerator() {
        // This key generator replaces the default one for every cached method that does not name
        // its own key or key generator.
        return new TenantAwareCacheKeyGenerator(this.tenantIdentifierResolver);
    }

    @Bean(name = ACCESS_KEY_CACHE_MANAGER)
    CacheManager accessKeyValidationCacheManager() {
        final CaffeineCacheManager cacheManager = new CaffeineCacheManager(ACCESS_KEY_CACHE_NAME);
        cacheManager.setCaffeine(
                Caffeine.newBuilder()
                        .expireAfterWrite(ACCESS_KEY_CACHE_TTL_IN_MINUTES, TimeUnit.MINUTES));
        return cacheManager;
    }

    @Bean(name = AGENT_SETTINGS_CACHE_MANAGER)
    CacheManager agentSettingsCacheManager() {
        // This manager is fixed to the agent settings cache, with one-minute write-based expiry
        // like the access key cache.
        final CaffeineCacheManager cacheManager = new CaffeineCacheManager(AGENT_SETTINGS_CACHE_NAME);
        cacheManager.setCaffeine(
                Caffeine.newBuilder()
                        .expireAfterWrite(AGENT_SETTINGS_CACHE_TTL_IN_MINUTES, TimeUnit.MINUTES));
        return cacheManager;
    }
}
