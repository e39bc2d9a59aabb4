package com.obnonex.managementconsole.domain.accesskey;

import java.time.ZonedDateTime;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * The caching layer for the AccessKeyService. Splits Access key caching from regular
 * service methods. So we don't get any self-invocation issues with Spring Cache.
 */
@Service
@CacheConfig(cacheManager = "accessKeyCacheManager")
public class AccessKeyCachingService {

    /**
     * Kept in its own bean so that calls from AccessKeyService go through the Spring proxy and the
     * cache annotations take effect.
     */
    @Autowired
    private AccessKeyRepository accessKeyRepository;

    /**
     * Find an Active access key that fits the parameters of the find query, e.g. Active, not deleted, non-expired.
     * @param accessKeyStr The string of the access key we are looking for.
     * @return An Optional of the found entity, or an empty Optional.
     */
    @Cacheable(cacheNames = "accessKeyCache")
    public Optional<AccessKey> findActiveAccessKey(String accessKeyStr) {
        // The result is cached by tenant and key string (the default key), including an empty Optional, so
        // later calls for the same string in the tenant skip both this query and the date stamp until the entry
        // is evicted.
        Optional<AccessKey> accessKey = accessKeyRepository.findActiveAccessKey(accessKeyStr);
        if (accessKey.isEmpty()) { return Optional.empty(); }
        // Only the instance returned on a cache miss is stamped; cache hits return the cached
        // object without updating the date again.
        accessKey.get().setLastUsedDate(ZonedDateTime.now()); // Update field and return
        return accessKey;
    }

    /**
     * Evict AccessKey from @Cacheable Annotation.
     * This is seperate from the Service so we avoid self-invocation.
     * @param accessKeyStr The access key string.
     */
    @CacheEvict(cacheNames = "accessKeyCache")
    public void evictAccessKey(String accessKeyStr) {

    }
}
