/*
 * Installs the discovery index template in Elasticsearch from a classpath JSON file, through one
 * public entry point that delegates to a private step. The file's bytes are read whole and sent
 * unchanged as the template source under the fixed name discovery-template, so edits to the file
 * take effect on the next call.
 */
package com.obnonex.managementconsole.core.elasticsearch;

import java.io.IOException;

import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class ElasticsearchDiscoveryIndexConfig {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchDiscoveryIndexConfig.class);

    @Autowired
    private RestHighLevelClient esClient;

    @Value("classpath:elasticsearch/discovery-template.json")
    private Resource discoveryTemplateFile;

    public void configureDiscoveryIndex() throws IOException {
        configureDiscoveryTemplate();
    }

    private void configureDiscoveryTemplate() throws IOException {
        LOG.debug("Creating discovery template from " + discoveryTemplateFile);
        PutIndexTemplateRequest putIndexTemplateRequest = new PutIndexTemplateRequest("discovery-template");
        // The whole resource is buffered into memory before sending. Nothing here catches errors,
        // so an IOException or a client error from the put reaches the caller.
        putIndexTemplateRequest.source(new BytesArray(discoveryTemplateFile.getContentAsByteArray()), XContentType.JSON);
        esClient.indices().putTemplate(putIndexTemplateRequest, RequestOptions.DEFAULT);
        LOG.debug("Successfully created discovery template");
    }

}
