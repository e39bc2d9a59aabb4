/*
 * Builds the event reports from Elasticsearch aggregations rather than from fetched documents.
 * Each public method builds an aggregation tree and runs it through aggregate, which applies the
 * filter query from buildQuery and searches indexPattern() with size 0. It then walks the term
 * buckets into report objects. Sorting and paging are done in memory by page: chain and trigger
 * reports use comparators from CHAIN_COMPARATORS, and the summaries accept only the occurrences
 * property. A null aggregation result is treated as empty throughout, because buckets returns an
 * empty list for it.
 */
package com.obnonex.managementconsole.domain.report;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchStatus;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;
import com.obnonex.managementconsole.domain.event.AbstractElasticsearchEventRepository;
import com.obnonex.managementconsole.domain.event.ElasticsearchEvent;
import com.obnonex.managementconsole.domain.event.EventFilter;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.io.IOException;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.EnumUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.LongBounds;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.TopHits;
import org.elasticsearch.search.aggregations.metrics.TopHitsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Repository;

/**
 * Counts and groups the events with aggregations. A chain is the events of one instance, event
 * type, mod and rule (the chain field that the event pipeline sets); the latest event stands for
 * it. Groups are sorted and paged here, so at most 10000 of each are seen.
 */
@Repository
public class ElasticsearchEventReportRepository extends AbstractElasticsearchEventRepository {

    /**
     * Passed by terms() to every terms aggregation, at each nesting level, so the trigger report
     * can hold up to this many rules per mod and nodes per rule.
     */
    private static final int MAX_BUCKETS = 10000;
    /**
     * Sort property name used by both comparator builders; it is the only property countComparator
     * accepts.
     */
    private static final String OCCURRENCES = "occurrences";
    /**
     * Name of the top-hits sub-aggregation; latestEvent() creates it under this name and
     * latestEvent(bucket) reads it back by the same name.
     */
    private static final String LATEST = "latest";

    /**
     * Maps a Pageable sort property to a comparator factory; the Boolean argument is
     * Sort.Order.isAscending(). A property missing here makes chainComparator throw
     * UNKNOWN_SORT_PARAM.
     */
    @SuppressWarnings("deprecation")
    private static final Map<String, Function<Boolean, EventChainComparator>> CHAIN_COMPARATORS = Map.ofEntries(
            Map.entry(OCCURRENCES, EventChainComparator.OccurrencesComparator::new),
            Map.entry("severity", EventChainComparator.SeverityComparator::new),
            Map.entry("mod", EventChainComparator.ModComparator::new),
            Map.entry("rule", EventChainComparator.RuleComparator::new),
            Map.entry("triggeredDate", EventChainComparator.TriggeredDateComparator::new),
            Map.entry("nodeId", EventChainComparator.NodeIdComparator::new),
            Map.entry("trigger", EventChainComparator.TriggerComparator::new),
            Map.entry("ruleType", EventChainComparator.RuleTypeComparator::new),
            Map.entry("requestPath", EventChainComparator.RequestPathComparator::new),
            Map.entry("requestMethod", EventChainComparator.RequestMethodComparator::new),
            Map.entry("action", EventChainComparator.ActionComparator::new));

    /**
     * Filter units that can become calendar intervals; any other ChronoUnit, such as SECONDS,
     * gives null and is rejected as a FIELD_FORMAT error on unit.
     */
    private static final Map<ChronoUnit, DateHistogramInterval> INTERVALS = Map.of(
            ChronoUnit.MINUTES, DateHistogramInterval.MINUTE,
            ChronoUnit.HOURS, DateHistogramInterval.HOUR,
            ChronoUnit.DAYS, DateHistogramInterval.DAY,
            ChronoUnit.WEEKS, DateHistogramInterval.WEEK,
            ChronoUnit.MONTHS, DateHistogramInterval.MONTH,
            ChronoUnit.YEARS, DateHistogramInterval.YEAR);

    /**
     * NOT_AVAILABLE when Elasticsearch does not answer; never throws.
     */
    public ElasticsearchStatus getStatus() {
        try {
            // A ping that returns false is also reported as NOT_AVAILABLE, so connection errors
            // and refusals look the same to callers.
            return esClient.ping(RequestOptions.DEFAULT) ? ElasticsearchStatus.AVAILABLE : ElasticsearchStatus.NOT_AVAILABLE;
        } catch (IOException | RuntimeException e) {
            return ElasticsearchStatus.NOT_AVAILABLE;
        }
    }

    /**
     * One count per unit from the from date to the end of the to date, empty units included.
     */
    public EventsCount getEventCountInPeriod(EventFilter filter) throws IOException {
        // The filter must carry a unit, a from date and a to date; each is read with get() and no
        // presence check.
        final DateHistogramInterval interval = INTERVALS.get(filter.getUnit().get());
        if (interval == null) {
            throw new ValidationException(Collections.singleton(new ValidationError(ErrorCode.FIELD_FORMAT, "unit")));
        }
        // The server's default zone sets both the range bounds and the bucket edges, so day
        // buckets start at local midnight.
        final ZoneId zone = ZoneId.systemDefault();
        final long from = filter.getFromDate().get().atStartOfDay(zone).toInstant().toEpochMilli();
        // Start of the day after the to date, minus one millisecond, so the whole last day is in
        // range; a to date D ends at D+1 00:00 less 1 ms.
        final long to = filter.getToDate().get().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
        // With minDocCount(0) and extendedBounds, the histogram emits a bucket for every unit in
        // the range, including empty ones. For example, a DAYS unit over three calendar days
        // always gives three keys, even when there are no events at all.
        final Aggregations aggregations = aggregate(filter, AggregationBuilders.dateHistogram("counts").field(TRIGGERED_DATE)
                .calendarInterval(interval).timeZone(zone).format("yyyy-MM-dd'T'HH:mm")
                .minDocCount(0).extendedBounds(new LongBounds(from, to)));
        // Keeps histogram order, which is ascending by time.
        final Map<String, Long> counts = new LinkedHashMap<>();
        // With no index there is no histogram, so the map stays empty instead of holding
        // zero-filled units.
        if (aggregations != null) {
            for (Histogram.Bucket bucket : ((Histogram) aggregations.get("counts")).getBuckets()) {
                counts.put(bucket.getKeyAsString(), bucket.getDocCount());
            }
        }
        final EventsCount eventsCount = new EventsCount(filter);
        eventsCount.setEventCountMap(counts);
        return eventsCount;
    }

    public Page<EventChain> getEventChainReport(EventFilter filter, Pageable pageable) throws IOException {
        // One terms bucket per chain value, each carrying its newest event.
        final Aggregations aggregations = aggregate(filter, terms("chains", "chain").subAggregation(latestEvent()));
        final List<EventChain> chains = new ArrayList<>();
        for (Terms.Bucket bucket : buckets(aggregations, "chains")) {
            // The bucket's document count is the number of events in the chain.
            chains.add(new EventChain(latestEvent(bucket), bucket.getDocCount()));
        }
        // The page's total is the number of all chains found, and the sort comes from the request.
        return page(chains, chainComparator(pageable.getSort()), pageable);
    }

    /**
     * One report per mod and rule over all instances, with the count of each instance.
     */
    public Page<TriggerReport> getTriggerReport(EventFilter filter, Pageable pageable) throws IOException {
        // Nested mod, then rule, then node: each rule bucket gets its newest event and a count per
        // node.
        final Aggregations aggregations = aggregate(filter, terms("mods", "mod")
                .subAggregation(terms("rules", "rule").subAggregation(latestEvent()).subAggregation(terms("nodes", "nodeId"))));
        final List<TriggerReport> reports = new ArrayList<>();
        for (Terms.Bucket mod : buckets(aggregations, "mods")) {
            for (Terms.Bucket rule : buckets(mod.getAggregations(), "rules")) {
                final Map<Integer, Long> instanceCounts = new LinkedHashMap<>();
                for (Terms.Bucket node : buckets(rule.getAggregations(), "nodes")) {
                    // nodeId keys come back as Numbers and become int instance ids, in bucket
                    // order, so the most frequent instance is first.
                    instanceCounts.put(((Number) node.getKey()).intValue(), node.getDocCount());
                }
                // A rule's document count covers all of its nodes; the same rule name under two
                // mods gives two separate reports.
                reports.add(new TriggerReport(latestEvent(rule), rule.getDocCount(), instanceCounts));
            }
        }
        // The chain comparator sorts these reports because a Comparator of EventChain is accepted
        // for TriggerReport, which therefore extends EventChain.
        return page(reports, chainComparator(pageable.getSort()), pageable);
    }

    public SeveritySummary getSeveritySummary(EventFilter filter) throws IOException {
        final Aggregations aggregations = aggregate(filter, terms("severities", "severity"));
        if (aggregations == null) {
            // With no index, the shared EMPTY summary is returned instead of a new one.
            return SeveritySummary.EMPTY;
        }
        final SeveritySummary summary = new SeveritySummary();
        // Bucket keys are read as ArmrSeverity names through valueOf.
        buckets(aggregations, "severities").forEach(bucket -> summary.add(ArmrSeverity.valueOf(bucket.getKeyAsString()), bucket.getDocCount()));
        return summary;
    }

    public ActionSummary getActionSummary(EventFilter filter) throws IOException {
        final Aggregations aggregations = aggregate(filter, terms("actions", "metadata.action"));
        if (aggregations == null) {
            return ActionSummary.EMPTY;
        }
        final ActionSummary summary = new ActionSummary();
        buckets(aggregations, "actions").forEach(bucket -> summary.add(bucket.getKeyAsString(), bucket.getDocCount()));
        return summary;
    }

    /**
     * Rule types that name no rules wizard type are left out.
     */
    public RuleSummary getRuleSummary(EventFilter filter, Pageable pageable) throws IOException {
        final Aggregations aggregations = aggregate(filter, terms("ruleTypes", "ruleType"));
        if (aggregations == null) {
            return RuleSummary.EMPTY;
        }
        // Keys that name no RulesWizardType constant are dropped before counting, so keys HTTP,
        // PATCH and an unknown X give a total of 2.
        final List<Map.Entry<String, Long>> counts = counts(buckets(aggregations, "ruleTypes")).stream()
                .filter(entry -> EnumUtils.isValidEnum(RulesWizardType.class, entry.getKey())).toList();
        final RuleSummary summary = new RuleSummary();
        // The total is taken before paging, so it counts all rule types and not only those on the
        // page.
        summary.setTotalRules(counts.size());
        // Entries are added in page order, which is the order of the sorted counts.
        page(counts, countComparator(pageable.getSort()), pageable)
                .forEach(entry -> summary.add(RulesWizardType.valueOf(entry.getKey()), entry.getValue()));
        return summary;
    }

    public TriggerSummary getTriggerSummary(EventFilter filter, Pageable pageable) throws IOException {
        final Aggregations aggregations = aggregate(filter, terms("triggers", "trigger"));
        if (aggregations == null) {
            return TriggerSummary.EMPTY;
        }
        final List<Map.Entry<String, Long>> counts = counts(buckets(aggregations, "triggers"));
        final TriggerSummary summary = new TriggerSummary();
        // The total is the number of distinct triggers found, at most MAX_BUCKETS.
        summary.setTotal(counts.size());
        page(counts, countComparator(pageable.getSort()), pageable).forEach(entry -> summary.add(entry.getKey(), entry.getValue()));
        return summary;
    }

    public EndpointSummary getEndpointSummary(EventFilter filter, Pageable pageable) throws IOException {
        final Aggregations aggregations = aggregate(filter, terms("paths", "requestPath")
                .subAggregation(terms("methods", "requestMethod").missing("")));
        if (aggregations == null) {
            return EndpointSummary.EMPTY;
        }
        final List<Map.Entry<String, Long>> counts = new ArrayList<>();
        for (Terms.Bucket path : buckets(aggregations, "paths")) {
            for (Terms.Bucket method : buckets(path.getAggregations(), "methods")) {
                // Each method and path pair becomes one entry: GET and /a give "GET /a". An empty
                // method leaves a space in front of the path, and trim removes it, giving "/a".
                counts.add(new SimpleEntry<>((method.getKeyAsString() + " " + path.getKeyAsString()).trim(), method.getDocCount()));
            }
        }
        final EndpointSummary summary = new EndpointSummary();
        // The total counts method and path pairs, so one path used with two methods adds two.
        summary.setTotal(counts.size());
        page(counts, countComparator(pageable.getSort()), pageable).forEach(entry -> summary.add(entry.getKey(), entry.getValue()));
        return summary;
    }

    /**
     * Null when no event index exists.
     */
    private Aggregations aggregate(EventFilter filter, AggregationBuilder aggregation) throws IOException {
        // size(0) returns only aggregations and no hits, and the filter query limits every bucket
        // to matching events.
        final SearchSourceBuilder source = new SearchSourceBuilder().query(buildQuery(filter)).size(0).aggregation(aggregation);
        return esClient.search(new SearchRequest(indexPattern()).source(source), RequestOptions.DEFAULT).getAggregations();
    }

    private static TermsAggregationBuilder terms(String name, String field) {
        // Terms buckets come back with the highest document count first, and the unsorted chain
        // order relies on this.
        return AggregationBuilders.terms(name).field(field).size(MAX_BUCKETS);
    }

    private static TopHitsAggregationBuilder latestEvent() {
        // One hit, sorted by triggered date descending, which is the newest event of the bucket.
        return AggregationBuilders.topHits(LATEST).size(1).sort(TRIGGERED_DATE, SortOrder.DESC);
    }

    private ElasticsearchEvent latestEvent(Terms.Bucket bucket) throws IOException {
        // Every bucket holds at least one document, so hit 0 exists; toEvent turns it into an
        // ElasticsearchEvent.
        return toEvent(((TopHits) bucket.getAggregations().get(LATEST)).getHits().getAt(0));
    }

    private static List<? extends Terms.Bucket> buckets(Aggregations aggregations, String name) {
        // Turns a null result into an empty list, so callers and nested levels need no null check.
        return aggregations == null ? List.of() : ((Terms) aggregations.get(name)).getBuckets();
    }

    private static List<Map.Entry<String, Long>> counts(List<? extends Terms.Bucket> buckets) {
        // Key string paired with the document count, in bucket order.
        return buckets.stream().<Map.Entry<String, Long>>map(bucket -> new SimpleEntry<>(bucket.getKeyAsString(), bucket.getDocCount())).toList();
    }

    private static <T> Page<T> page(List<T> all, Comparator<? super T> order, Pageable pageable) {
        // Sorts the whole list, then skips the offset and takes one page; the total is the full
        // size. For example, 25 items with page 1 of size 10 give items 10 to 19 and a total of
        // 25. A stream sort keeps ties in list order.
        return new PageImpl<>(all.stream().sorted(order).skip(pageable.getOffset()).limit(pageable.getPageSize()).toList(),
                pageable, all.size());
    }

    /**
     * Unsorted keeps the order of the aggregation: most events first.
     */
    private static Comparator<EventChain> chainComparator(Sort sort) {
        // Starts from a comparator that calls everything equal, so an empty Sort leaves the
        // aggregation order unchanged.
        Comparator<EventChain> comparator = (chainA, chainB) -> 0;
        for (Sort.Order order : sort) {
            final Function<Boolean, EventChainComparator> byProperty = CHAIN_COMPARATORS.get(order.getProperty());
            if (byProperty == null) {
                throw unknownSort(order);
            }
            // Each order is added with thenComparing, so earlier orders in the Sort take
            // precedence and later ones only break ties.
            comparator = comparator.thenComparing(byProperty.apply(order.isAscending()));
        }
        return comparator;
    }

    /**
     * Summaries sort by occurrences only; most first unless asked otherwise.
     */
    private static Comparator<Map.Entry<String, Long>> countComparator(Sort sort) {
        // Without a sort order, the largest counts come first.
        boolean ascending = false;
        for (Sort.Order order : sort) {
            // Any other property is rejected; when occurrences appears more than once, the last
            // direction wins.
            if (!OCCURRENCES.equals(order.getProperty())) {
                throw unknownSort(order);
            }
            ascending = order.isAscending();
        }
        final Comparator<Map.Entry<String, Long>> byCount = Map.Entry.comparingByValue();
        // Descending is the reversed ascending comparator.
        return ascending ? byCount : byCount.reversed();
    }

    private static ValidationException unknownSort(Sort.Order order) {
        // The error names the rejected property.
        return new ValidationException(Collections.singleton(new ValidationError(ErrorCode.UNKNOWN_SORT_PARAM, order.getProperty())));
    }
}
