/*
 * Shared base for Elasticsearch discovery repositories: it picks the index to query and turns a
 * DiscoveryFilter into a bool query limited to each instance's latest discovery run.
 * buildBoolQuery first asks the InstanceRepository, through getInstancesWithDiscovery, for
 * assigned, undeleted instances that have a discovery timestamp. It then matches documents on node
 * id and timestamp pairs and adds the optional free-text search. Subclasses pass in the
 * Elasticsearch client, which is closed when the bean is destroyed.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnonex.managementconsole.core.config.ElasticsearchProperties;
import com.obnonex.managementconsole.domain.instance.InstanceFilter;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceSummary;
import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.List;

import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public abstract class AbstractElasticsearchDiscoveryRepository {
    private static final Logger LOG = LoggerFactory
            .getLogger(AbstractElasticsearchDiscoveryRepository.class);

    /**
     * This is field-injected after the constructor runs, so buildDiscoveryIndexName reads the
     * configured value only once the bean is fully set up.
     */
    @Value("${obnonex.multitenancy.enabled}")
    boolean isMultiTenantMode;

    protected final ObjectMapper mapper;
    protected final RestHighLevelClient esClient;
    protected final ElasticsearchProperties esProperties;
    private final TenantIdentifierResolver tenantIdentifierResolver;
    private final InstanceRepository instanceRepository;

    public AbstractElasticsearchDiscoveryRepository(final RestHighLevelClient esClient,
        final ElasticsearchProperties esProperties,
        final ObjectMapper mapper,
        TenantIdentifierResolver tenantIdentifierResolver,
        InstanceRepository instanceRepository) {

        this.esClient = esClient;
        this.esProperties = esProperties;
        this.mapper = mapper;
        this.tenantIdentifierResolver = tenantIdentifierResolver;
        this.instanceRepository = instanceRepository;
    }

    /**
     * Runs at bean destruction. A failure to close is only logged, so shutdown carries on.
     */
    @PreDestroy
    public void closeClient()
    {
        if (esClient != null) {
            try {
                LOG.debug("Closing Elasticsearch client in AbstractElasticsearchDiscoveryRepository...");
                esClient.close();
            } catch (IOException e) {
                LOG.warn("Could not close Elasticsearch client: {}", e.getMessage());
            }
        } else {
            LOG.warn("Elasticsearch client was found null before closing it.");
        }
    }

    /**
     * Without multitenancy the prefix alone is the index name. Otherwise the current tenant id is
     * appended, so prefix discovery and tenant t1 give discovery_t1.
     */
    protected String buildDiscoveryIndexName() {
        final String discoveryIndexPrefix = esProperties.discoveryPrefix();

        if (!isMultiTenantMode) {
            return discoveryIndexPrefix;
        }

        final String tenantId = tenantIdentifierResolver.resolveCurrentTenantIdentifier();

        return discoveryIndexPrefix + "_" + tenantId;
    }

    protected BoolQueryBuilder buildBoolQuery(final DiscoveryFilter filter) {
        final BoolQueryBuilder query = QueryBuilders.boolQuery();

        // Only instance and application ids come from the DiscoveryFilter. The deleted and
        // assigned flags are fixed, so removed or unassigned instances never add endpoints.
        final InstanceFilter instanceFilter = new InstanceFilter();
        filter.getInstanceIds()
                .ifPresent(instanceIds -> instanceFilter.setInstanceIds(instanceIds));

        filter.getApplicationIds()
                .ifPresent(applicationIds -> instanceFilter.setApplicationIds(applicationIds));

        instanceFilter.setDeleted(false);

        instanceFilter.setAssigned(true);

        final List<InstanceSummary> instances = getInstancesWithDiscovery(instanceFilter);

        // Each instance adds one should clause that needs both its node id and its latest
        // discovery timestamp, which keeps out older runs of the same node. For example, instance
        // 7 at 1000 and instance 9 at 2000 give (nodeId 7 and time 1000) or (nodeId 9 and time
        // 2000). A bool holding only should clauses needs at least one of them to match.
        if (instances.size() > 0) {
            final BoolQueryBuilder agentIdAndTimestamps = QueryBuilders.boolQuery();

            instances.forEach(instance -> {
                final BoolQueryBuilder agentIdAndTimestamp = QueryBuilders.boolQuery();

                agentIdAndTimestamp.must(QueryBuilders.termQuery(
                        DiscoveredEndpoint.getNodeIdName(),
                        instance.getInstanceId()));

                // get() relies on the instance having a latest discovery timestamp, which
                // getInstancesWithDiscovery requests from the repository; an empty value would
                // throw.
                agentIdAndTimestamp.must(QueryBuilders.termQuery(
                        DiscoveredEndpoint.getDiscoveryTimeName(),
                        instance.getLatestDiscoveryTimestamp().get()));

                agentIdAndTimestamps.should(agentIdAndTimestamp);
            });

            query.filter(agentIdAndTimestamps);
        } else {
            // With no matching instances the query still filters, on node id 0, rather than
            // dropping the filter and matching endpoints of every node.
            query.filter(QueryBuilders.termQuery(
                    DiscoveredEndpoint.getNodeIdName(),
                    0));
        }

        // The search text is parsed with query_string syntax and added as must, so unlike the
        // filters above it affects scoring.
        filter.getSearch()
            .ifPresent(search ->
                query.must(QueryBuilders.queryStringQuery(search))
            );

        return query;
    }

    protected List<InstanceSummary> getInstancesWithDiscovery(final InstanceFilter instanceFilter) {
        // This changes the caller's filter, so the InstanceFilter passed in keeps this flag set
        // afterwards.
        instanceFilter.setHasDiscoveryTimestamp(true);

        return instanceRepository.findInstanceSummaryByFilter(instanceFilter);
    }
}
