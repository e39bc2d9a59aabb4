/*
 * Checks discovery queries and purging against a fresh discovery index, together with the global
 * and per-application discovery switches. Before each test the index is deleted and rebuilt by the
 * index config, a new application is saved and an admin token is fetched. Each instance carries a
 * latest discovery timestamp. Only endpoint documents whose timestamp matches that value for an
 * instance that is not deleted count in searches and reports, and the purge task removes the
 * others.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchDiscoveryIndexConfig;
import com.obnonex.managementconsole.core.scheduled.DiscoveryPurgeTask;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.Database;
import com.obnonex.managementconsole.domain.application.OperatingSystem;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.notification.NotificationRepository;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Endpoints written into the discovery index as agents write them, for two runs of one instance.
 */
class DiscoveryTest extends ApiTestBase {

    @Autowired
    private RestHighLevelClient esClient;

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private ElasticsearchDiscoveryIndexConfig discoveryIndexConfig;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private NotificationRepository notificationRepository;

    /**
     * Bearer header of the admin, set before each test.
     */
    private String auth;
    private Application application;

    @BeforeEach
    void emptyDiscoveryIndex() throws Exception {
        // Lenient options keep the delete from failing when the index does not exist yet.
        esClient.indices().delete(new DeleteIndexRequest("discovery").indicesOptions(IndicesOptions.lenientExpandOpen()), RequestOptions.DEFAULT);
        // Rebuilds the index with its configuration after the delete.
        discoveryIndexConfig.configureDiscoveryIndex();
        // The nanoTime suffix gives each test's application a distinct name.
        application = applicationRepository.save(new Application(null, "Shop" + System.nanoTime(), OperatingSystem.LINUX, Database.NONE));
        auth = bearer(adminToken(mockMvc));
    }

    @Test
    void onlyTheLatestRunOfLiveInstancesCountsAndTheRestIsPurged() throws Exception {
        // The first instance's latest run is 200, the second's 300, and the third is deleted.
        final int first = instance(200L, false);
        final int second = instance(300L, false);
        final int deleted = instance(100L, true);
        // Five documents: "/old" at 100 is a stale run of the first instance and "/gone" belongs
        // to the deleted one, leaving three that count.
        index(endpoint(first, 100, "GET", "/old"), endpoint(first, 200, "GET", "/users"), endpoint(first, 200, "POST", "/users"),
                endpoint(second, 300, "GET", "/users"), endpoint(deleted, 100, "GET", "/gone"));

        // Of the 3 counting documents, a page of size 2 returns 2.
        mockMvc.perform(get("/api/discovery/endpoints/search?size=2").header("Authorization", auth))
                .andExpect(jsonPath("$.totalElements").value(3)).andExpect(jsonPath("$.content.length()").value(2));
        // GET /users from both instances merges into one endpoint, giving 2 endpoints with POST
        // /users.
        mockMvc.perform(get("/api/discovery/endpoints").header("Authorization", auth))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.method == 'GET')].instanceIds[*]", containsInAnyOrder(first, second)));
        mockMvc.perform(get("/api/reports/discovery").header("Authorization", auth))
                .andExpect(jsonPath("$.uniqueEndpoints").value(2));

        // createBean builds a new task with its dependencies injected, so the purge runs now
        // without waiting for a schedule.
        context.getAutowireCapableBeanFactory().createBean(DiscoveryPurgeTask.class).purgeDiscovery();

        // The two documents that do not count are gone: 5 - 2 = 3.
        assertThat(esClient.count(new CountRequest("discovery"), RequestOptions.DEFAULT).getCount()).isEqualTo(3);
    }

    @Test
    void globalSettingIsReadAndWrittenForTheAgents() throws Exception {
        // The finally block sets the global setting back to ENABLED even when an assertion fails.
        try {
            call(put("/api/discovery/settings"), "{\"discoveryEnabled\":\"DISABLED\"}").andExpect(status().isNoContent());
            mockMvc.perform(get("/api/discovery/settings").header("Authorization", auth))
                    .andExpect(jsonPath("$.discoveryEnabled").value("DISABLED"));
            // The cached agent settings already show the change.
            assertThat(systemSettingService.loadAgentSettings_cached().getDiscoveryEnabled()).isEqualTo(DiscoveryEnabled.DISABLED);
            assertThat(notificationRepository.findAll()).anyMatch(n -> n.getType() == NotificationType.DISCOVERY_DISABLED);
            // A body without discoveryEnabled is refused.
            call(put("/api/discovery/settings"), "{}").andExpect(status().isBadRequest());
        } finally {
            call(put("/api/discovery/settings"), "{\"discoveryEnabled\":\"ENABLED\"}").andExpect(status().isNoContent());
        }
    }

    @Test
    void discoveryIsSwitchedForManyApplications() throws Exception {
        final Application other = applicationRepository.save(new Application(null, "Other" + System.nanoTime(), OperatingSystem.LINUX, Database.NONE));

        // One call disables one application and enables the other.
        call(put("/api/discovery/applications"), "{\"applicationIdsToDisable\":[" + application.getId() + "],\"applicationIdsToEnable\":["
                + other.getId() + "]}").andExpect(status().isNoContent());

        assertThat(applicationRepository.findById(application.getId()).orElseThrow().getDiscoveryEnabled()).isEqualTo(DiscoveryEnabled.DISABLED);
        assertThat(applicationRepository.findById(other.getId()).orElseThrow().getDiscoveryEnabled()).isEqualTo(DiscoveryEnabled.ENABLED);
        // An empty enable list with no disable list is refused.
        call(put("/api/discovery/applications"), "{\"applicationIdsToEnable\":[]}").andExpect(status().isBadRequest());
    }

    private int instance(long latestDiscoveryTimestamp, boolean deleted) {
        final Instance instance = new Instance();
        instance.setApplication(application);
        instance.setLatestDiscoveryTimestamp(latestDiscoveryTimestamp);
        instance.setDeleted(deleted);
        return instanceRepository.save(instance).getId();
    }

    private static Map<String, Object> endpoint(int nodeId, long discoveryTimestamp, String method, String path) {
        // Builds a document shaped as an agent writes it; only nodeId, discoveryTimestamp, method
        // and path vary between calls.
        return Map.of("nodeId", nodeId, "discoveryTimestamp", discoveryTimestamp, "schemaVersion", 1, "method", method, "path", path,
                "type", "REST", "framework", "spring", "controllerMethod", Map.of("controller", "UserController"));
    }

    @SafeVarargs
    private void index(Map<String, Object>... endpoints) throws Exception {
        // Immediate refresh makes all documents searchable before the requests that follow.
        final BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (Map<String, Object> endpoint : endpoints) {
            bulk.add(new IndexRequest("discovery").source(endpoint));
        }
        // Bulk reports per-item failures without throwing, so they are asserted here.
        assertThat(esClient.bulk(bulk, RequestOptions.DEFAULT).hasFailures()).isFalse();
    }

    /**
     * Sends a JSON body with the admin's Authorization header.
     */
    private ResultActions call(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mockMvc.perform(request.header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(body));
    }
}
