/*
 * Runs the event reports against a real Elasticsearch instance. Before each test every events-*
 * index is deleted and the start-up set-up is run again, so pipelines and templates are in place
 * and no earlier events remain. Tests write raw CEF lines into today's UTC daily index with a bulk
 * request that refreshes at once, then query the event reports with an administrator token. Other
 * tests check the set-up itself, the environment report's instance list, and the purge task, which
 * runs under a retention set for the test and restored afterwards.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchInitialisation;
import com.obnonex.managementconsole.core.scheduled.EventPurgeTask;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.Database;
import com.obnonex.managementconsole.domain.application.OperatingSystem;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceEventWriteStatus;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.systemsetting.EventSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.ingest.GetPipelineRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.IndexTemplatesExistRequest;
import org.elasticsearch.common.settings.Settings;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.web.servlet.ResultActions;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Events indexed as an agent sends them: raw CEF lines into today's daily index, through its default pipeline.
 */
class EventReportTest extends ApiTestBase {

    @Autowired
    private RestHighLevelClient esClient;

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private InstanceRepository instanceRepository;

    /**
     * Today's local date in ISO form, used as both ends of the fromDate and toDate filters.
     */
    private final String today = LocalDate.now().toString();

    @BeforeEach
    void freshEventIndicesAfterStart() throws Exception {
        // Deleting every daily event index and rerunning the set-up gives each test installed
        // pipelines and templates and no events.
        esClient.indices().delete(new DeleteIndexRequest("events-*"), RequestOptions.DEFAULT);
        startElasticsearchSetUp();
    }

    @Test
    void startInstallsPipelinesTemplatesAndSetsExistingIndices() throws Exception {
        // This index exists before the set-up runs and has its default pipeline turned off with
        // _none. The set-up is expected to point it at event_pipeline.
        esClient.indices().create(new CreateIndexRequest("events-2020.01.01")
                .settings(Settings.builder().put("index.default_pipeline", "_none")), RequestOptions.DEFAULT);

        startElasticsearchSetUp();

        // All five named pipelines must exist, along with both index templates.
        assertThat(esClient.ingest().getPipeline(new GetPipelineRequest("event_pipeline", "event_cef_parser_pipeline",
                "event_chain_pipeline", "event_trigger_pipeline", "event_ruleType_pipeline"), RequestOptions.DEFAULT).pipelines()).hasSize(5);
        assertThat(esClient.indices().existsTemplate(new IndexTemplatesExistRequest("events-template", "discovery-template"),
                RequestOptions.DEFAULT)).isTrue();
        assertThat(esClient.indices().get(new GetIndexRequest("events-2020.01.01"), RequestOptions.DEFAULT)
                .getSetting("events-2020.01.01", "index.default_pipeline")).isEqualTo("event_pipeline");
    }

    @Test
    void summariesCountTheEventsOfTheLastDay() throws Exception {
        indexEvents();

        // indexEvents gives three High sqli events, one Low xss, one Medium link rule and one
        // Unknown syntax error, six in all. Three act=block and one act=log give the action
        // counts, and the four events with cat=http give the HTTP rule count.
        call("/severity-summary").andExpect(jsonPath("$.counts.HIGH").value(3)).andExpect(jsonPath("$.counts.LOW").value(1))
                .andExpect(jsonPath("$.counts.UNKNOWN").value(1)).andExpect(jsonPath("$.totalEvents").value(6));
        call("/action-summary").andExpect(jsonPath("$.counts.BLOCK").value(3)).andExpect(jsonPath("$.counts.LOG").value(1));
        call("/rule-summary").andExpect(jsonPath("$.counts.HTTP").value(4)).andExpect(jsonPath("$.totalRules").value(1));
        // size=1 keeps only the most frequent trigger, query:id with three events, while
        // totalTriggers is still 4.
        call("/trigger-summary?size=1").andExpect(jsonPath("$.counts.length()").value(1))
                .andExpect(jsonPath("$.counts['query:id']").value(3)).andExpect(jsonPath("$.totalTriggers").value(4));
        // The endpoint keys join the method and the request path, and the lower-case post from the
        // events comes back as POST.
        call("/endpoint-summary").andExpect(jsonPath("$.counts['POST /login']").value(3))
                .andExpect(jsonPath("$.counts['GET /search']").value(1)).andExpect(jsonPath("$.totalEndpoints").value(2));
        call("/security-activity").andExpect(jsonPath("$.totalEvents").value(6)).andExpect(jsonPath("$.agentErrors").value(2))
                .andExpect(jsonPath("$.severities.counts.MEDIUM").value(1));
        call("/security-activity?fromDate=" + today + "&toDate=" + today).andExpect(jsonPath("$.totalEvents").value(6))
                .andExpect(jsonPath("$.eventsAlerts").isNumber());
        // One of the daily buckets for today must hold all six events.
        call("/counts?unit=DAYS&fromDate=" + today + "&toDate=" + today)
                .andExpect(jsonPath("$.eventCountMap.*", hasItem(6)));
    }

    @Test
    void chainsAreGroupedPagedAndSorted() throws Exception {
        indexEvents();
        final String dates = "fromDate=" + today + "&toDate=" + today;

        // Six events give five chains, because the two identical nodeId=1 sqli lines merge into
        // one chain with count 2. Sorting by occurrences descending puts that chain first.
        call("/chain-report?size=1&sort=occurrences,desc&" + dates).andExpect(jsonPath("$.totalElements").value(5))
                .andExpect(jsonPath("$.content[0].count").value(2)).andExpect(jsonPath("$.content[0].event.nodeId").value(1))
                .andExpect(jsonPath("$.content[0].event.action").value("BLOCK"));
        // Sorting by severity and then by nodeId descending puts a HIGH event from node 2 first.
        call("/chain-report?size=1&sort=severity&sort=nodeId,desc&" + dates)
                .andExpect(jsonPath("$.content[0].event.severity").value("HIGH")).andExpect(jsonPath("$.content[0].event.nodeId").value(2));
        // An unknown sort key answers 400 with a list of errors. call expects 400 for any path
        // containing colour.
        call("/chain-report?sort=colour&" + dates).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$[0].errorCode").value("UNKNOWN_SORT_PARAM"));
        // sqli was triggered three times, twice by agent 1.
        call("/rule-trigger-report").andExpect(jsonPath("$.content[0].event.rule").value("sqli"))
                .andExpect(jsonPath("$.content[0].count").value(3)).andExpect(jsonPath("$.content[0].agentCountMap.1").value(2));
        // The two lifecycle errors include the SYNTAX_ERROR event and an event with outcome
        // failure.
        call("/lifecycle-error-report").andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[*].eventType", hasItem("SYNTAX_ERROR")))
                .andExpect(jsonPath("$[*].outcome", hasItem("failure")));
    }

    @Test
    void environmentReportHasOnlineInstancesAndElasticsearchState() throws Exception {
        // The instance's last status call is set to now and its event write status to FAILED. The
        // report must list it with that status while showing Elasticsearch as available.
        final Instance instance = new Instance();
        instance.setApplication(applicationRepository.save(new Application(null, "Shop" + System.nanoTime(), OperatingSystem.LINUX, Database.NONE)));
        instance.setLastStatusCallDate(ZonedDateTime.now());
        instance.setEventWriteStatus(InstanceEventWriteStatus.FAILED);
        final int id = instanceRepository.save(instance).getId();

        mockMvc.perform(get("/api/reports/environment").header("Authorization", bearer(adminToken(mockMvc))))
                .andExpect(jsonPath("$.elasticsearch.status").value("AVAILABLE"))
                .andExpect(jsonPath("$.instances[?(@.id == " + id + ")].eventWriteStatus", hasItem("FAILED")));
    }

    @Test
    void purgeDeletesEventIndicesOlderThanTheRetention() throws Exception {
        // Indices are created for today and for 30 and 31 days earlier, all in UTC. With the
        // retention set to 30, only the 31-day index may go.
        final LocalDate utcToday = LocalDate.now(ZoneOffset.UTC);
        for (LocalDate day : new LocalDate[] {utcToday, utcToday.minusDays(30), utcToday.minusDays(31)}) {
            esClient.indices().create(new CreateIndexRequest("events-" + day.toString().replace('-', '.')), RequestOptions.DEFAULT);
        }
        final EventSettings retention = systemSettingService.loadEventSettings();
        systemSettingService.updateEventSettings(new EventSettings(30));
        try {
            // finally restores the earlier retention even if the purge throws, so the value set
            // here does not carry into other tests.
            context.getAutowireCapableBeanFactory().createBean(EventPurgeTask.class).purgeEvents();
        } finally {
            systemSettingService.updateEventSettings(retention);
        }

        // Exactly today's index and the 30-day index must remain.
        assertThat(esClient.indices().get(new GetIndexRequest("events-*"), RequestOptions.DEFAULT).getIndices())
                .containsExactlyInAnyOrder("events-" + utcToday.toString().replace('-', '.'),
                        "events-" + utcToday.minusDays(30).toString().replace('-', '.'));
    }

    /**
     * The set-up that the program runs when it has started (outside the test profile).
     */
    private void startElasticsearchSetUp() throws Exception {
        // createBean injects the set-up's dependencies, and handing it a refresh event for this
        // context runs its start-up work now.
        context.getAutowireCapableBeanFactory().createBean(ElasticsearchInitialisation.class)
                .onApplicationEvent(new ContextRefreshedEvent(context));
    }

    private ResultActions call(String path) throws Exception {
        // Each call signs in again as administrator. The expected status is 400 for a path
        // containing colour and 200 for every other path.
        return mockMvc.perform(get("/api/reports/events" + path).header("Authorization", bearer(adminToken(mockMvc))))
                .andExpect(status().is(path.contains("colour") ? 400 : 200));
    }

    private void indexEvents() throws Exception {
        // Shared tail for the three sqli events: cat=http, POST /login, trigger query:id, action
        // block, outcome success.
        final String http = " mod=web cat=http request=/login requestMethod=post trigger=query:id act=block outcome=success";
        index("RULE|sqli|High|nodeId=1" + http, "RULE|sqli|High|nodeId=1" + http, "RULE|sqli|High|nodeId=2" + http,
                "RULE|xss|Low|nodeId=2 mod=web cat=http request=/search requestMethod=GET trigger=header:referer act=log",
                "LINK_RULE|xss|Medium|nodeId=2 mod=web outcome=failure",
                "SYNTAX_ERROR|bad rules file|Unknown|nodeId=1 mod=web");
    }

    private void index(String... events) throws Exception {
        // IMMEDIATE refresh makes the events searchable as soon as bulk returns. Checking
        // hasFailures stops a test from running on missing documents.
        final BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (String event : events) {
            // Each event becomes a CEF line with the agent header and an rt timestamp one minute
            // in the past, which keeps it inside the last day. The line is stored under message,
            // for the index's default pipeline to parse.
            final String line = "CEF:0|Obnonex|Agent|1.0|" + event + " rt=" + (System.currentTimeMillis() - 60_000);
            bulk.add(new IndexRequest("events-" + LocalDate.now(ZoneOffset.UTC).toString().replace('-', '.')).source(Map.of("message", line)));
        }
        assertThat(esClient.bulk(bulk, RequestOptions.DEFAULT).hasFailures()).isFalse();
    }
}
