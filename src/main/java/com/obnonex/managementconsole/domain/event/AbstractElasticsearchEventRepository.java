/*
 * Gives the event repositories their shared index names, query and reader. indexPrefix picks a
 * per-tenant prefix when multitenancy is enabled, and indexPattern widens it with a wildcard to
 * every daily index. buildQuery turns an EventFilter into filter clauses, and toEvent reads a hit
 * with the reader that setMapper builds. The client, properties, resolver and reader are injected
 * after construction, so none of these methods work from a constructor. The tenant is resolved on
 * every call, so one bean serves each tenant.
 */
package com.obnonex.managementconsole.domain.event;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.obnonex.managementconsole.core.config.ElasticsearchProperties;
import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;

import java.io.IOException;
import java.time.ZoneId;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Shared parts of the event queries: the daily event indices of the current tenant, the query
 * built from an {@link EventFilter}, and the reading of a stored event.
 */
public abstract class AbstractElasticsearchEventRepository {

    /**
     * Field holding the event time, used by the range filter here and by the sort in subclasses.
     */
    protected static final String TRIGGERED_DATE = "triggeredDate";

    /**
     * Has no default, so the property must be defined for the bean to be created.
     */
    @Value("${obnonex.multitenancy.enabled}")
    private boolean isMultiTenantMode;

    @Autowired
    protected RestHighLevelClient esClient;

    @Autowired
    private ElasticsearchProperties esProperties;

    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;

    private ObjectReader eventReader;

    @Autowired
    void setMapper(ObjectMapper mapper) {
        // A stored value that no constant names (a rule type that is no wizard type) reads as null
        this.eventReader = mapper.readerFor(ElasticsearchEvent.class)
                .with(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
                .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * The daily indices are named "{prefix}-yyyy.MM.dd".
     */
    protected String indexPrefix() {
        // With prefix "events" and tenant "t1" this gives "events_t1", whose daily indices are
        // "events_t1-yyyy.MM.dd".
        return isMultiTenantMode
                ? esProperties.idxPrefix() + "_" + tenantIdentifierResolver.resolveCurrentTenantIdentifier()
                : esProperties.idxPrefix();
    }

    protected String indexPattern() {
        // In single-tenant mode "events-*" does not match tenant indices such as "events_t1-…",
        // because the separator there is an underscore.
        return indexPrefix() + "-*";
    }

    protected BoolQueryBuilder buildQuery(EventFilter filter) {
        final BoolQueryBuilder query = QueryBuilders.boolQuery();
        // Plain dates become day boundaries in the server's zone, so the same filter can select
        // different events on servers in different zones.
        final ZoneId zone = ZoneId.systemDefault();
        final RangeQueryBuilder range = QueryBuilders.rangeQuery(TRIGGERED_DATE).format("epoch_millis");
        // or() looks at the date bound only when no date-time is given. A from date becomes its
        // midnight. A to date becomes next midnight minus 1 ms, that is 23:59:59.999, because lte
        // is inclusive.
        filter.getFromDateTime().or(() -> filter.getFromDate().map(date -> date.atStartOfDay(zone)))
                .ifPresent(from -> range.gte(from.toInstant().toEpochMilli()));
        // A to date includes the whole day
        filter.getToDateTime().or(() -> filter.getToDate().map(date -> date.plusDays(1).atStartOfDay(zone).minusNanos(1_000_000)))
                .ifPresent(to -> range.lte(to.toInstant().toEpochMilli()));
        // With no bound set the range is left out, so a filter without dates adds no condition on
        // the event time.
        if (range.from() != null || range.to() != null) {
            query.filter(range);
        }
        // Enum criteria are matched by their constant name as an exact term.
        filter.getSeverity().ifPresent(severity -> query.filter(QueryBuilders.termQuery("severity", severity.name())));
        filter.getEventType().ifPresent(eventType -> query.filter(QueryBuilders.termQuery("eventType", eventType.name())));
        // Outcome is matched as an exact, case-sensitive term.
        filter.getOutcome().ifPresent(outcome -> query.filter(QueryBuilders.termQuery("outcome", outcome)));
        if (filter.isHttpRequest()) {
            query.filter(QueryBuilders.existsQuery("requestPath"));
        }
        return query;
    }

    /**
     * A hit whose source does not map to ElasticsearchEvent throws an IOException from Jackson to
     * the caller.
     */
    protected ElasticsearchEvent toEvent(SearchHit hit) throws IOException {
        return eventReader.readValue(hit.getSourceAsString());
    }
}
