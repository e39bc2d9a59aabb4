package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchStatus;

/**
 * Whether Elasticsearch answered when the report was made.
 */
public class ElasticsearchReport {

    private final ElasticsearchStatus status;

    public ElasticsearchReport(ElasticsearchStatus status) {
        this.status = status;
    }

    public ElasticsearchStatus getStatus() {
        return status;
    }
}
