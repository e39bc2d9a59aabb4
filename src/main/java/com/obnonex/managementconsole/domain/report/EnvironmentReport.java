package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.instance.OnlineInstanceStatus;

import java.util.List;

/**
 * The online instances with their event and discovery state, and the state of Elasticsearch.
 */
public class EnvironmentReport {

    private final List<OnlineInstanceStatus> instances;
    private final ElasticsearchReport elasticsearch;

    public EnvironmentReport(List<OnlineInstanceStatus> instances, ElasticsearchReport elasticsearch) {
        this.instances = instances;
        this.elasticsearch = elasticsearch;
    }

    public List<OnlineInstanceStatus> getInstances() {
        return instances;
    }

    public ElasticsearchReport getElasticsearch() {
        return elasticsearch;
    }
}
