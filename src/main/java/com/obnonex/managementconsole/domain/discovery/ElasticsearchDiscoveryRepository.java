/*
 * Reads discovered endpoints from the index that buildDiscoveryIndexName names, using the client,
 * query builder and index name of the superclass. search returns one page of raw documents, each
 * as its own endpoint. findUniqueEndpoints folds documents into one endpoint per path and method
 * through nested terms aggregations. purgeDiscovery deletes every document that the default filter
 * does not match. The reads share the private search helper, which applies lenient index options,
 * and toEndpoint, which reads each hit with the one endpointReader built in the constructor.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnonex.managementconsole.core.config.ElasticsearchProperties;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.TopHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Reads and purges the endpoints that agents write into the discovery index. A missing index reads
 * as empty.
 */
@Repository
public class ElasticsearchDiscoveryRepository extends AbstractElasticsearchDiscoveryRepository {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchDiscoveryRepository.class);
    /**
     * Bucket cap at each aggregation level; only this many buckets come back per level, so beyond
     * it paths, methods or instance ids are left out of the result.
     */
    private static final int MAX_BUCKETS = 10000;

    private final ObjectReader endpointReader;

    public ElasticsearchDiscoveryRepository(final RestHighLevelClient esClient,
        final ElasticsearchProperties esProperties,
        final ObjectMapper mapper,
        TenantIdentifierResolver tenantIdentifierResolver,
        InstanceRepository instanceRepository) {

        super(esClient, esProperties, mapper, tenantIdentifierResolver, instanceRepository);
        // Built once and reused for every hit; fields in the stored document that
        // DiscoveredEndpoint does not declare are skipped instead of failing the read.
        this.endpointReader = mapper.readerFor(DiscoveredEndpoint.class).without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public Page<DiscoveredEndpoint> search(final DiscoveryFilter filter, final Pageable pageable) throws IOException {
        // trackTotalHits(true) makes the total exact instead of capped, so the page count below
        // stays right for large indices.
        final SearchResponse response = search(new SearchSourceBuilder().query(buildBoolQuery(filter))
                .from((int) pageable.getOffset()).size(pageable.getPageSize()).trackTotalHits(true));
        final List<DiscoveredEndpoint> endpoints = new ArrayList<>();
        for (SearchHit hit : response.getHits()) {
            final DiscoveredEndpoint endpoint = toEndpoint(hit);
            // In the paged listing each document is the finding of one instance, so its own node
            // id is its only instance id.
            endpoint.addInstanceId(endpoint.getNodeId());
            endpoints.add(endpoint);
        }
        // The total counts every matching document, not just the ones on this page.
        return new PageImpl<>(endpoints, pageable, response.getHits().getTotalHits().value);
    }

    /**
     * One endpoint per path and method, with the ids of every instance that found it.
     */
    public List<DiscoveredEndpoint> findUniqueEndpoints(final DiscoveryFilter filter) throws IOException {
        // size(0) returns no hits, only aggregations: path buckets, inside them method buckets,
        // and in each method bucket one sample document plus the node ids that reported it. For
        // example, documents (/a, GET, node 1), (/a, GET, node 2) and (/a, POST, node 1) give /a
        // GET with ids 1 and 2, and /a POST with id 1.
        final Aggregations aggregations = search(new SearchSourceBuilder().query(buildBoolQuery(filter)).size(0)
                .aggregation(AggregationBuilders.terms("paths").field("path.keyword").size(MAX_BUCKETS)
                        .subAggregation(AggregationBuilders.terms("methods").field(DiscoveredEndpoint.getMethodNameAsKeyword()).size(MAX_BUCKETS)
                                .subAggregation(AggregationBuilders.topHits("endpoint").size(1))
                                .subAggregation(AggregationBuilders.terms("nodes").field(DiscoveredEndpoint.getNodeIdName()).size(MAX_BUCKETS)))))
                .getAggregations();
        final List<DiscoveredEndpoint> endpoints = new ArrayList<>();
        // A response that carries no aggregations yields an empty list rather than failing on the
        // casts below.
        if (aggregations == null) {
            return endpoints;
        }
        for (Terms.Bucket path : ((Terms) aggregations.get("paths")).getBuckets()) {
            for (Terms.Bucket method : ((Terms) path.getAggregations().get("methods")).getBuckets()) {
                // The single top hit of the group supplies every field except the instance ids, so
                // fields that differ between instances, such as the id, come from that one
                // document.
                final DiscoveredEndpoint endpoint = toEndpoint(((TopHits) method.getAggregations().get("endpoint")).getHits().getAt(0));
                for (Terms.Bucket node : ((Terms) method.getAggregations().get("nodes")).getBuckets()) {
                    // Terms keys of a numeric field come back as a Number, so the key is narrowed
                    // to int.
                    endpoint.addInstanceId(((Number) node.getKey()).intValue());
                }
                endpoints.add(endpoint);
            }
        }
        return endpoints;
    }

    /**
     * Deletes every endpoint but those of the latest run of each live, assigned instance.
     */
    public void purgeDiscovery() throws IOException {
        // Lenient options make a missing index no error. With version conflicts not aborting,
        // documents changed by a concurrent write are skipped rather than failing the delete. The
        // refresh makes later searches stop seeing the deleted documents.
        final DeleteByQueryRequest request = new DeleteByQueryRequest(buildDiscoveryIndexName())
                .setQuery(QueryBuilders.boolQuery().mustNot(buildBoolQuery(new DiscoveryFilter())))
                .setIndicesOptions(IndicesOptions.lenientExpandOpen())
                .setAbortOnVersionConflict(false)
                .setRefresh(true);
        // The client reports how many documents it deleted, and that count is what gets logged.
        LOG.info("Purged {} discovered endpoints", esClient.deleteByQuery(request, RequestOptions.DEFAULT).getDeleted());
    }

    private SearchResponse search(final SearchSourceBuilder source) throws IOException {
        return esClient.search(new SearchRequest(buildDiscoveryIndexName()).source(source)
                .indicesOptions(IndicesOptions.lenientExpandOpen()), RequestOptions.DEFAULT);
    }

    private DiscoveredEndpoint toEndpoint(final SearchHit hit) throws IOException {
        // The document id is not part of the stored source, so it is copied from the hit after
        // reading.
        final DiscoveredEndpoint endpoint = endpointReader.readValue(hit.getSourceAsString());
        endpoint.setId(hit.getId());
        return endpoint;
    }
}
