package com.obnonex.managementconsole.core.config;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ElasticsearchClientConfig {

    /**
     * Connects lazily: the client is built even when Elasticsearch is down, and each call fails then.
     */
    @Bean
    public RestHighLevelClient esClient(ElasticsearchProperties esProperties) {
        return new RestHighLevelClient(RestClient.builder(HttpHost.create(esProperties.address())));
    }
}
