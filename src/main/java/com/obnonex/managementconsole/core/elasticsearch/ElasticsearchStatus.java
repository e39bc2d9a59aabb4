/*
 * Two states, available and not available, describing Elasticsearch.
 */
package com.obnonex.managementconsole.core.elasticsearch;

public enum ElasticsearchStatus {
    AVAILABLE,
    NOT_AVAILABLE
}
