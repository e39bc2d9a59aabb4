package com.obnonex.managementconsole.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Where Elasticsearch answers, and the names of the console's indices: events go to daily indices
 * "{idxPrefix}-yyyy.MM.dd", discovered endpoints to the index "{discoveryPrefix}" (each with
 * "_{tenantId}" after the prefix in multi-tenant mode).
 */
@ConfigurationProperties(prefix = "elasticsearch")
public record ElasticsearchProperties(String address, String idxPrefix, String discoveryPrefix) {

    public String getIdxPrefixWithWildcard() {
        return idxPrefix + "*";
    }
}
