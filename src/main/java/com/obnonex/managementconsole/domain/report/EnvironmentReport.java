/*
 * The environment at one moment: the online instances with their status, and Elasticsearch's state.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.domain.instance.OnlineInstanceStatus;

import java.util.List;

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
