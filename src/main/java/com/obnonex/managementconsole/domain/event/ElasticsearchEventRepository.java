/*
 * Answers event searches, counts and purges over the daily indices that indexPattern matches.
 * search and count build their query from the same buildQuery, so for one filter the count equals
 * the search total. purgeEventIndices lists the indices, reads the date suffix of each, and
 * deletes the expired ones in one request.
 */
package com.obnonex.managementconsole.domain.event;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class ElasticsearchEventRepository extends AbstractElasticsearchEventRepository {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchEventRepository.class);
    /**
     * Must match the suffix after "{prefix}-" in daily index names; any other suffix fails to
     * parse.
     */
    private static final DateTimeFormatter INDEX_DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /**
     * Newest events first.
     */
    public Page<ElasticsearchEvent> search(EventFilter filter, Pageable pageable) throws IOException {
        // Newest first by event time. trackTotalHits makes the total exact for paging past the
        // default cap.
        SearchSourceBuilder source = new SearchSourceBuilder().query(buildQuery(filter))
                .from((int) pageable.getOffset()).size(pageable.getPageSize())
                .sort(TRIGGERED_DATE, SortOrder.DESC).trackTotalHits(true);
        SearchResponse response = esClient.search(new SearchRequest(indexPattern()).source(source), RequestOptions.DEFAULT);
        List<ElasticsearchEvent> events = new ArrayList<>();
        for (SearchHit hit : response.getHits()) {
            events.add(toEvent(hit));
        }
        return new PageImpl<>(events, pageable, response.getHits().getTotalHits().value);
    }

    public long count(EventFilter filter) throws IOException {
        // Same query as search but without paging or sort, and only the number comes back.
        return esClient.count(new CountRequest(indexPattern()).query(buildQuery(filter)), RequestOptions.DEFAULT).getCount();
    }

    /**
     * Deletes the daily event indices of days before today (UTC) minus the given number of days;
     * with 30, today's index and the 30 before it stay.
     */
    public void purgeEventIndices(int days) throws IOException {
        final String prefix = indexPrefix() + "-";
        // The cut-off is taken in UTC, while buildQuery uses the server zone. With days 0 only
        // today's index stays.
        final LocalDate oldestKept = LocalDate.now(ZoneOffset.UTC).minusDays(days);
        List<String> expired = new ArrayList<>();
        for (String index : esClient.indices().get(new GetIndexRequest(indexPattern()), RequestOptions.DEFAULT).getIndices()) {
            try {
                // The prefix includes the tenant in multitenant mode. For example, "events-foo"
                // fails to parse and is skipped; a date before oldestKept is marked expired.
                if (LocalDate.parse(index.substring(prefix.length()), INDEX_DATE).isBefore(oldestKept)) {
                    expired.add(index);
                }
            } catch (DateTimeParseException e) {
                // not a daily event index
            }
        }
        // No delete call is made when nothing expired.
        if (!expired.isEmpty()) {
            LOG.info("Deleting event indices {}", expired);
            // All expired indices go in one request.
            esClient.indices().delete(new DeleteIndexRequest(expired.toArray(String[]::new)), RequestOptions.DEFAULT);
        }
    }
}
