/*
 * Takes one application through its lifecycle as admin: creation, duplicate name check, update,
 * application key disable and regeneration, instance assignment, discovery endpoints, activity and
 * deletion. An agent onboarded with the disabled key stays unassigned and is then assigned by
 * hand. A discovery document is written straight into Elasticsearch with the timestamp that agent
 * reported, so the application's endpoint list shows it. Deletion is refused while the instance is
 * assigned and succeeds once it is unassigned.
 */
package com.obnonex.managementconsole.domain.application;

import com.fasterxml.jackson.databind.JsonNode;
import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;

import java.time.LocalDate;
import java.util.Map;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.obnonex.managementconsole.Agents.basic;
import static com.obnonex.managementconsole.Agents.createApplication;
import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Agents.onboarding;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class ApplicationApiTest extends ApiTestBase {

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private RestHighLevelClient esClient;

    @Test
    void applicationLifecycleWithItsKeyAndInstances() throws Exception {
        final String admin = bearer(adminToken(mockMvc));
        final int id = createApplication(mockMvc, admin, "shop");
        final String path = "/api/applications/" + id;
        final String name = json(send(mockMvc, get(path), admin, null).andExpect(status().isOk())).get("name").asText();

        // The same name in upper case is refused, so the name check ignores case.
        send(mockMvc, post("/api/applications"), admin, "{\"name\":\"" + name.toUpperCase() + "\",\"operatingSystem\":\"LINUX\"}")
                .andExpect(status().isBadRequest());
        send(mockMvc, get("/api/applications"), admin, null).andExpect(jsonPath("$[*].id", hasItem(id)));
        send(mockMvc, put(path), admin, "{\"name\":\"" + name + "\",\"description\":\"web shop\",\"operatingSystem\":\"LINUX\","
                + "\"purgeIntervalInHours\":24}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.description").value("web shop"))
                .andExpect(jsonPath("$.purgeIntervalInHours").value(24));

        final String key = json(send(mockMvc, get(path + "/application-key"), admin, null)).get("applicationKey").asText();
        // With the key disabled, onboarding with it no longer assigns the instance, as the next
        // two steps show.
        send(mockMvc, put(path + "/application-key/enable"), admin, "{\"appKeyEnabled\":false}")
                .andExpect(jsonPath("$.appKeyEnabled").value(false));
        final JsonNode unassigned = json(send(mockMvc, post("/api/nodes"), null, onboarding("app.example", key)));
        assertThat(instanceRepository.findById(unassigned.get("nodeId").asInt()).orElseThrow().getStatus())
                .isEqualTo(InstanceStatus.UNASSIGNED);
        // PUT on the key replaces it and re-enables it; the new value must differ from the old
        // one.
        final String newKey = json(send(mockMvc, put(path + "/application-key"), admin, null)
                .andExpect(jsonPath("$.appKeyEnabled").value(true))).get("applicationKey").asText();
        assertThat(newKey).isNotEqualTo(key);
        // The generated properties file carries the new key.
        send(mockMvc, get(path + "/obnonex.properties"), admin, null)
                .andExpect(status().isOk())
                .andExpect(content().string(containsString(newKey)));

        final String nodeId = unassigned.get("nodeId").asText();
        // The node id is numeric, so it goes into the JSON array unquoted.
        send(mockMvc, put(path + "/instances"), admin, "{\"assign\":[" + nodeId + "]}").andExpect(status().isOk());
        assertThat(instanceRepository.findByIdWithApplicationAndTeam(Integer.valueOf(nodeId)).orElseThrow().getApplication().getId())
                .isEqualTo(id);
        // The agent reports discovery timestamp 500; the document indexed below uses the same node
        // id and timestamp so that it counts for this instance.
        send(mockMvc, put("/api/nodes/" + nodeId + "/status"), basic(unassigned), "{\"apiDiscoveryTimestamp\":500}")
                .andExpect(status().isOk());
        // Immediate refresh makes the document searchable before the next request.
        esClient.index(new IndexRequest("discovery").setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE).source(Map.of(
                "nodeId", Integer.valueOf(nodeId), "discoveryTimestamp", 500, "method", "GET", "path", "/cart")), RequestOptions.DEFAULT);
        send(mockMvc, get(path + "/discovery/endpoints"), admin, null).andExpect(jsonPath("$[*].path", contains("/cart")));
        // The window from yesterday to tomorrow holds the INSTANCE_ASSIGNED notification from the
        // assignment above.
        send(mockMvc, get(path + "/activity?fromDate=" + LocalDate.now().minusDays(1) + "&toDate=" + LocalDate.now().plusDays(1)),
                admin, null).andExpect(jsonPath("$.activities.content[*].notification.type", hasItem("INSTANCE_ASSIGNED")));
        // Deletion is refused with 400 while the instance is still assigned.
        send(mockMvc, delete(path), admin, null).andExpect(status().isBadRequest());
        send(mockMvc, put(path + "/instances"), admin, "{\"unassign\":[" + nodeId + "]}").andExpect(status().isOk());
        assertThat(instanceRepository.findByIdWithApplicationAndTeam(Integer.valueOf(nodeId)).orElseThrow().getApplication()).isNull();

        send(mockMvc, put(path + "/discovery/settings"), admin, "{\"discoveryEnabled\":\"DISABLED\"}").andExpect(status().isNoContent());
        send(mockMvc, get(path), admin, null).andExpect(jsonPath("$.discoveryEnabled").value("DISABLED"));

        send(mockMvc, delete(path), admin, null).andExpect(status().isNoContent());
        // The filter on this id must come back empty after deletion.
        send(mockMvc, get("/api/applications"), admin, null).andExpect(jsonPath("$[?(@.id == " + id + ")]").isEmpty());
    }
}
