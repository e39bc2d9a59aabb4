/*
 * The state of Elasticsearch in the environment report.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchStatus;

public class ElasticsearchReport {

    /**
     * Set once by the constructor with no setter, so a report keeps the status it was built with.
     */
    private final ElasticsearchStatus status;

    public ElasticsearchReport(ElasticsearchStatus status) {
        this.status = status;
    }

    public ElasticsearchStatus getStatus() {
        return status;
    }
}
