/*
 * Runs the Elasticsearch setup when the Spring context is refreshed: event indices first, then
 * discovery indices. The bean exists only outside the test profile and when
 * elasticsearch.cluster.configure is true. An IOException from either step leaves the listener,
 * and the discovery step is not reached if the event step fails.
 */
package com.obnonex.managementconsole.core.elasticsearch;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Profile("!test")
@ConditionalOnProperty(name = "elasticsearch.cluster.configure", havingValue="true")
public class ElasticsearchInitialisation {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchInitialisation.class);

    @Autowired
    private ElasticsearchEventIndexConfig eventIndexConfig;

    @Autowired
    private ElasticsearchDiscoveryIndexConfig discoveryIndexConfig;

    /**
     * ContextRefreshedEvent is published on every refresh, so a context refreshed twice runs the
     * setup twice. The steps replace pipelines and templates by name.
     */
    @EventListener
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) throws IOException {
        eventIndexConfig.configureEventIndex();
        LOG.info("Elasticsearch events indices configured.");
        discoveryIndexConfig.configureDiscoveryIndex();
        LOG.info("Elasticsearch discovery indices configured.");
    }

}
