/*
 * Exercises agent onboarding and agent-facing calls over three API generations: /api/nodes,
 * /api/1/agents and /api/2/agents. Onboarding without an application key leaves the instance
 * unassigned. A valid application key assigns it at once, with rules pending. The v2 onboarding
 * also needs a request signed with an enabled, unexpired access key and a recent timestamp. After
 * onboarding, the agent authenticates with Basic credentials from the onboarding reply for status
 * reports and the rules file.
 */
package com.obnonex.managementconsole.domain.agent;

import com.fasterxml.jackson.databind.JsonNode;
import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;

import java.time.Instant;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.obnonex.managementconsole.Agents.EMPTY_RULES_MD5;
import static com.obnonex.managementconsole.Agents.basic;
import static com.obnonex.managementconsole.Agents.createAccessKey;
import static com.obnonex.managementconsole.Agents.createApplication;
import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Agents.onboarding;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Agents.signedOnboarding;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class AgentApiTest extends ApiTestBase {

    @Autowired
    private InstanceRepository instanceRepository;

    /**
     * Bearer header of the admin, fetched fresh before each test.
     */
    private String admin;

    @BeforeEach
    void signIn() throws Exception {
        admin = bearer(adminToken(mockMvc));
    }

    @Test
    void agentsOnboardOnEachVersionAndAnApplicationKeyAssignsAtOnce() throws Exception {
        final JsonNode key = createAccessKey(mockMvc, admin, "{}");
        final int applicationId = createApplication(mockMvc, admin, "onboard");
        // The application key is what an agent sends to be assigned to this application while
        // onboarding.
        final String applicationKey = json(send(mockMvc, get("/api/applications/" + applicationId + "/application-key"), admin, null))
                .get("applicationKey").asText();

        // Unversioned and v1 onboarding need no Authorization header; the null header means none
        // is sent.
        final JsonNode v0 = json(send(mockMvc, post("/api/nodes"), null, onboarding("v0.example", null)).andExpect(status().isOk()));
        final JsonNode v1 = json(send(mockMvc, post("/api/1/agents"), null, onboarding("v1.example", null)).andExpect(status().isOk()));
        // The v2 request is built by signedOnboarding from the access key, its secret and the
        // current time.
        final JsonNode v2 = json(send(mockMvc, signedOnboarding(key.at("/accessKey/accessKey").asText(),
                key.get("secretKey").asText(), Instant.now()), null, onboarding("v2.example", applicationKey)).andExpect(status().isOk()));

        final Instance instance0 = instanceRepository.findByIdWithContainerAndPlatformAndApplication(v0.get("nodeId").asInt()).orElseThrow();
        // The unversioned path yields a JAVA instance, while v1 yields DOTNET, as checked below.
        assertThat(instance0.getContainer().getRuntimeLanguage()).isEqualTo(InstanceRuntimeLanguage.JAVA);
        assertThat(instance0.getContainer().getPlatform().getFqdn()).isEqualTo("v0.example");
        // The instance name is the FQDN followed by a dash and a suffix.
        assertThat(instance0.getName()).startsWith("v0.example-");
        assertThat(instance0.getStatus()).isEqualTo(InstanceStatus.UNASSIGNED);
        // Onboarding also creates a user account named by the node id and linked to the instance.
        assertThat(userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(v0.get("nodeId").asText()).orElseThrow()
                .getInstanceId()).isEqualTo(instance0.getId());
        assertThat(instanceRepository.findByIdWithContainerAndPlatformAndApplication(v1.get("nodeId").asInt()).orElseThrow()
                .getContainer().getRuntimeLanguage()).isEqualTo(InstanceRuntimeLanguage.DOTNET);
        final Instance instance2 = instanceRepository.findByIdWithContainerAndPlatformAndApplication(v2.get("nodeId").asInt()).orElseThrow();
        assertThat(instance2.getApplication().getId()).isEqualTo(applicationId);
        // Assignment through the application key leaves the instance waiting for a rules update.
        assertThat(instance2.getStatus()).isEqualTo(InstanceStatus.RULES_UPDATE_PENDING);
        assertThat(v2.get("password").asText()).isNotEmpty();
    }

    @Test
    void onboardingNeedsItsFqdn() throws Exception {
        // A body without its FQDN is refused with a MANDATORY_FIELD error on the first entry.
        send(mockMvc, post("/api/nodes"), null, "{\"name\":\"no host\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$[0].errorCode").value("MANDATORY_FIELD"));
    }

    @Test
    void v2OnboardingIsRefusedWithoutAValidSignatureOfAnActiveKey() throws Exception {
        final JsonNode key = createAccessKey(mockMvc, admin, "{}");
        final String id = key.at("/accessKey/id").asText();
        final String accessKey = key.at("/accessKey/accessKey").asText();
        final String secret = key.get("secretKey").asText();
        final String body = onboarding("signed.example", null);

        // Three refusals in turn: no signature, a signature made with a wrong secret, and a
        // timestamp ten minutes old.
        send(mockMvc, post("/api/2/agents"), null, body).andExpect(status().isUnauthorized());
        send(mockMvc, signedOnboarding(accessKey, secret + "x", Instant.now()), null, body).andExpect(status().isUnauthorized());
        send(mockMvc, signedOnboarding(accessKey, secret, Instant.now().minusSeconds(600)), null, body).andExpect(status().isUnauthorized());

        // With the key disabled, a valid signature is refused; enabling it again makes the same
        // request succeed.
        send(mockMvc, put("/api/access-keys/" + id + "/toggle"), admin, "{\"enabled\":false}").andExpect(status().isOk());
        send(mockMvc, signedOnboarding(accessKey, secret, Instant.now()), null, body).andExpect(status().isUnauthorized());
        send(mockMvc, put("/api/access-keys/" + id + "/toggle"), admin, "{\"enabled\":true}").andExpect(status().isOk());
        send(mockMvc, signedOnboarding(accessKey, secret, Instant.now()), null, body).andExpect(status().isOk());

        // An expiration date in the past makes the key refuse signatures again, though it is still
        // enabled.
        send(mockMvc, put("/api/access-keys/" + id), admin, "{\"enabled\":true,\"expirationDate\":\"2020-01-01T00:00:00Z\"}")
                .andExpect(status().isOk());
        send(mockMvc, signedOnboarding(accessKey, secret, Instant.now()), null, body).andExpect(status().isUnauthorized());
    }

    @Test
    void statusReplyAndRulesFileOnEachVersion() throws Exception {
        final int applicationId = createApplication(mockMvc, admin, "status");
        final String applicationKey = json(send(mockMvc, get("/api/applications/" + applicationId + "/application-key"), admin, null))
                .get("applicationKey").asText();
        final JsonNode agent = json(send(mockMvc, post("/api/nodes"), null, onboarding("status.example", applicationKey)));
        final String nodeId = agent.get("nodeId").asText();

        // The reported MD5 equals that of an empty rules file, so the rules are in sync and the
        // poll interval is 60.
        send(mockMvc, put("/api/nodes/" + nodeId + "/status"), basic(agent), "{\"jvcRulesMd5\":\"" + EMPTY_RULES_MD5 + "\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value("RULES_IN_SYNC"))
                .andExpect(jsonPath("$.pollInterval").value(60))
                .andExpect(jsonPath("$.apiVersions.length()").value(3))
                .andExpect(jsonPath("$.eventVersions").isArray())
                .andExpect(jsonPath("$.eventsBatchSize").isNumber())
                .andExpect(jsonPath("$.name").value(startsWith("status.example-")))
                .andExpect(jsonPath("$.apiDiscovery").value("ENABLED"));
        // A different MD5 sets rules pending and shortens the poll interval to 10.
        send(mockMvc, put("/api/2/agents/status"), basic(agent), "{\"jvcRulesMd5\":\"0123\"}")
                .andExpect(jsonPath("$.status").value("RULES_UPDATE_PENDING"))
                .andExpect(jsonPath("$.pollInterval").value(10));
        // The v1 status call accepts an empty body.
        send(mockMvc, put("/api/1/agents/status"), basic(agent), "{}").andExpect(status().isOk());
        // Appending "1" to the node id names another node, which these credentials may not report
        // for.
        send(mockMvc, put("/api/nodes/" + nodeId + "1/status"), basic(agent), "{}").andExpect(status().isForbidden());
        // No credentials, or a wrong password for the node id, give 401.
        send(mockMvc, put("/api/2/agents/status"), null, "{}").andExpect(status().isUnauthorized());
        send(mockMvc, put("/api/2/agents/status"), "Basic " + Base64.getEncoder().encodeToString((nodeId + ":wrong").getBytes()), "{}")
                .andExpect(status().isUnauthorized());

        // The same rules file is served under all three paths as a jvc.rules attachment.
        for (String path : new String[] {"/api/files/jvc.rules?nodeId=" + nodeId, "/api/1/agents/file/jvc.rules", "/api/2/agents/file/jvc.rules"}) {
            send(mockMvc, get(path), basic(agent), null)
                    .andExpect(status().isOk())
                    .andExpect(header().string("Content-Disposition", "attachment; filename=jvc.rules"));
        }
        // Any other file name on the v2 path answers 404.
        send(mockMvc, get("/api/2/agents/file/other.rules"), basic(agent), null).andExpect(status().isNotFound());
    }
}
