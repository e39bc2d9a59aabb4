/*
 * Drives the policy, mod and rule endpoints through MockMvc and checks the JSON answers, the rules
 * file each policy serves, and the rows the repositories hold afterwards. Every request goes
 * through call, which adds the bearer token held in accessToken and writes any body with one
 * shared ObjectMapper. signIn sets that token to an administrator's before each test, and the team
 * test swaps in a team administrator's partway through. Policies are made with createPolicy and
 * filled with upload, using the mod text that mod builds. rulesFile reads the generated file so
 * assertions can follow each change into it, and unique keeps names apart because the API rejects
 * clashing policy names.
 */
package com.obnonex.managementconsole.domain.policy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.OperatingSystem;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.instance.InstanceStatus;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.team.TeamRepository;
import com.obnonex.managementconsole.domain.useraccount.TeamRole;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserRoleRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.token;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class PolicyTest extends ApiTestBase {

    /**
     * One mapper works in both directions: call writes request bodies with it, and json parses
     * response bodies into trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private ApplicationRepository applicationRepository;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private InstanceRepository instanceRepository;
    @Autowired
    private PolicyRepository policyRepository;
    @Autowired
    private TeamRepository teamRepository;
    @Autowired
    private UserRoleRepository userRoleRepository;

    /**
     * This is read by call on every request. signIn resets it before each test, so the team
     * administrator's token set in teamAdministratorsReachOnlyTheirTeamsPolicies lasts only until
     * that test ends.
     */
    private String accessToken;

    @BeforeEach
    void signIn() throws Exception {
        accessToken = adminToken(mockMvc);
    }

    @Test
    void policiesAreCreatedCopiedUpdatedToggledAppliedAndDeleted() throws Exception {
        // The new policy gets one uploaded mod. The first created mod in the response gives the
        // mod id, and ruleId finds the SQL rule's id by its name among that mod's rules.
        final int policyId = createPolicy(Map.of("name", unique("Shop")));
        final JsonNode created = upload(policyId, mod("Shop guard"));
        final int modId = created.at("/mods/0/mod/id").asInt();
        final int sqlRuleId = ruleId(created, "No SQL in id");

        // Passing originalPolicyId makes the new policy a copy, and the checks below expect the
        // copy to carry the original's mod both in its mod list and in its rules file.
        final int copyId = createPolicy(Map.of("name", unique("Copy"), "originalPolicyId", policyId));
        call(get("/api/policies/" + copyId + "/mods"), null).andExpect(jsonPath("$[0].name").value("Shop guard"));
        assertThat(rulesFile(copyId)).contains("app \"Shop guard\"", "rule \"No SQL in id\"");

        // The JSONPath filter matches only if the copy's id is in the full list.
        call(get("/api/policies"), null).andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.id == " + copyId + ")]").exists());
        final String newName = unique("Renamed");
        call(put("/api/policies/" + policyId), Map.of("name", newName, "description", "d")).andExpect(status().isNoContent());
        call(get("/api/policies/" + policyId), null).andExpect(jsonPath("$.name").value(newName));
        // The copy may not take the renamed policy's name even in upper case, so the name check
        // ignores case. A create request without a name is refused as well.
        call(put("/api/policies/" + copyId), Map.of("name", newName.toUpperCase())).andExpect(status().isBadRequest());
        call(post("/api/policies"), Map.of("description", "no name")).andExpect(status().isBadRequest());

        // Disabling the SQL rule removes it from the file while the mod's patch rule stays.
        // Disabling the whole mod then leaves the file empty, because it is the policy's only mod.
        call(put("/api/policies/" + policyId + "/rules"), Map.of("rulesToDisable", List.of(sqlRuleId))).andExpect(status().isNoContent());
        assertThat(rulesFile(policyId)).contains("CVE-2021-44228 patch").doesNotContain("No SQL in id");
        call(put("/api/policies/" + policyId + "/mods"), Map.of("modsToDisable", List.of(modId))).andExpect(status().isNoContent());
        assertThat(rulesFile(policyId)).isEmpty();
        // Re-enabling goes mod first, then rule, and afterwards the file shows the rule again.
        call(put("/api/policies/" + policyId + "/mods"), Map.of("modsToEnable", List.of(modId))).andExpect(status().isNoContent());
        call(put("/api/policies/" + policyId + "/rules"), Map.of("rulesToEnable", List.of(sqlRuleId))).andExpect(status().isNoContent());
        assertThat(rulesFile(policyId)).contains("No SQL in id");

        // Applying sets the application's policy id, and detaching clears it to null. Both results
        // are read straight from the repository rather than through the API.
        final Application application = applicationRepository.save(new Application(null, unique("app"), OperatingSystem.LINUX, null));
        call(put("/api/policies/" + policyId + "/applications"), Map.of("applicationsToApply", List.of(application.getId())))
                .andExpect(status().isNoContent());
        assertThat(applicationRepository.findById(application.getId()).orElseThrow().getPolicyId()).isEqualTo(policyId);
        call(put("/api/policies/" + policyId + "/applications"), Map.of("applicationsToDetach", List.of(application.getId())))
                .andExpect(status().isNoContent());
        assertThat(applicationRepository.findById(application.getId()).orElseThrow().getPolicyId()).isNull();

        // After the copy is deleted, fetching it answers 404.
        call(delete("/api/policies/" + copyId), null).andExpect(status().isNoContent());
        call(get("/api/policies/" + copyId), null).andExpect(status().isNotFound());
    }

    @Test
    void modsAreTestedUploadedListedChangedAndDeleted() throws Exception {
        // Because Taken is already stored, the test endpoint flags that mod as a duplicate. Flags
        // follow the mods' order in the submitted text: Taken comes first and is a duplicate,
        // while Free comes second, is not, and parses into the two rules that mod writes.
        final int policyId = createPolicy(Map.of("name", unique("Mods")));
        upload(policyId, mod("Taken"));

        call(post("/api/policies/" + policyId + "/mods/test"), Map.of("content", mod("Taken") + "\n" + mod("Free")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[0].duplicate").value(true))
                .andExpect(jsonPath("$[1].duplicate").value(false))
                .andExpect(jsonPath("$[1].rules.length()").value(2));
        // Each text must be refused as INVALID_ARMR_FILE: a name of 129 characters, a name
        // containing a pipe, version 2.0 made by replacing 1.2 (which appears in the mod text only
        // as the version), and an app line with no rules and no end.
        for (final String bad : List.of(mod("x".repeat(129)), mod("a|b"), mod("Too new").replace("1.2", "2.0"), "app \"unclosed\" version 1.2")) {
            call(post("/api/policies/" + policyId + "/mods/test"), Map.of("content", bad))
                    .andExpect(status().isBadRequest())
                    .andExpect(jsonPath("$.errorCode").value("INVALID_ARMR_FILE"));
        }
        // Storing another mod from the Taken text is refused with 400, even though the modName
        // field is written in lower case.
        call(post("/api/policies/" + policyId + "/mods"), List.of(Map.of("content", mod("Taken"), "modName", "taken", "enabled", true)))
                .andExpect(status().isBadRequest());

        // The upload writes a notification. Its data, read from the newest ARMR_MODS_CREATED row
        // whose reference is this policy, includes the created rules' names.
        final int modId = upload(policyId, mod("Uploaded")).at("/mods/0/mod/id").asInt();
        assertThat(jdbcTemplate.queryForObject("SELECT data FROM notification WHERE notification_type = 'ARMR_MODS_CREATED' "
                + "AND reference = ? ORDER BY notification_id DESC LIMIT 1", String.class, policyId)).contains("\"name\":\"No SQL in id\"");
        // The mod appears in the global mod list under its policy, and the name filter on the
        // policy's mod list finds it.
        call(get("/api/mods"), null).andExpect(jsonPath("$[?(@.id == " + modId + ")].policy.id").value(policyId));
        call(get("/api/policies/" + policyId + "/mods?name=Uploaded"), null).andExpect(jsonPath("$[0].id").value(modId));
        // Renaming and re-versioning the mod rewrites its app line in the rules file. The version
        // is sent, read back and rendered as the string 1.10.
        call(put("/api/policies/" + policyId + "/mods/" + modId), Map.of("modName", "Renamed", "version", "1.10"))
                .andExpect(status().isOk());
        call(get("/api/policies/" + policyId + "/mods/" + modId), null)
                .andExpect(jsonPath("$.name").value("Renamed"))
                .andExpect(jsonPath("$.version").value("1.10"));
        assertThat(rulesFile(policyId)).contains("app \"Renamed\" version 1.10");
        // The metadata holds the mod's meta lines as a map, so the single meta owner line in mod
        // gives exactly owner security team under a strict comparison.
        call(get("/api/policies/" + policyId + "/mods/" + modId + "/metadata"), null)
                .andExpect(content().json("{\"owner\":\"security team\"}", true));

        // After deletion the mod is gone from the global list and its app line is gone from the
        // rules file.
        call(delete("/api/policies/" + policyId + "/mods/" + modId), null).andExpect(status().isNoContent());
        call(get("/api/mods"), null).andExpect(jsonPath("$[?(@.id == " + modId + ")]").doesNotExist());
        assertThat(rulesFile(policyId)).doesNotContain("Renamed");
    }

    @Test
    void rulesAreMadeEditedAndDeletedThroughTheWizard() throws Exception {
        final int policyId = createPolicy(Map.of("name", unique("Wizard")));
        // Base path of the rule wizard for this policy. The rule type is the next path segment,
        // and the second post sends HTTP in upper case where the first sent http.
        final String rules = "/api/policies/" + policyId + "/rules/";

        // With no modId, the wizard creates a new mod named Mod for plus the rule name and puts
        // the rule in it.
        final JsonNode created = json(call(post(rules + "http"), httpRule("Path check")).andExpect(status().isCreated()));
        final int modId = created.at("/mod/id").asInt();
        assertThat(created.at("/mod/name").asText()).isEqualTo("Mod for Path check");
        assertThat(created.at("/name").asText()).isEqualTo("Path check");
        // httpRule returns a mutable HashMap so modId can be added, which sends the second rule
        // into the mod just created. Posting the same body again is refused.
        final Map<String, Object> second = httpRule("Header check");
        second.put("modId", modId);
        final JsonNode appended = json(call(post(rules + "HTTP"), second).andExpect(status().isCreated()));
        assertThat(appended.at("/name").asText()).isEqualTo("Header check");
        final int ruleId = appended.at("/id").asInt();
        call(post(rules + "http"), second).andExpect(status().isBadRequest());

        // The loaded rule gives the type in upper case, the mod's version 1.3, and an input whose
        // source is upper-cased while the header name stays as sent. The same tree, with only
        // severity changed, is sent back as the update and must then load back identical under a
        // strict comparison.
        final JsonNode loaded = json(call(get(rules + ruleId), null).andExpect(status().isOk()));
        assertThat(loaded.at("/ruleType").asText()).isEqualTo("HTTP");
        assertThat(loaded.at("/version").asText()).isEqualTo("1.3");
        assertThat(loaded.at("/input").toString()).isEqualTo("{\"source\":\"HEADER\",\"name\":\"User-Agent\"}");
        ((ObjectNode) loaded).put("severity", "LOW");
        call(put(rules + "http/" + ruleId), loaded).andExpect(status().isNoContent());
        call(get(rules + ruleId), null).andExpect(content().json(loaded.toString(), true));
        call(get("/api/rules"), null).andExpect(jsonPath("$[?(@.id == " + ruleId + ")].severity").value("LOW"));
        // Filtering the policy's rules by modId counts both wizard rules. A wizard rule has no
        // meta lines, so its metadata is an empty object.
        call(get("/api/policies/" + policyId + "/rules?modId=" + modId), null).andExpect(jsonPath("$.length()").value(2));
        call(get(rules + ruleId + "/metadata"), null).andExpect(content().json("{}", true));
        // The file renders the wizard rule with severity and input source in lower case and the
        // header name quoted.
        assertThat(rulesFile(policyId)).contains("app \"Mod for Path check\" version 1.3", "rule \"Path check\"", "severity low", "input header \"User-Agent\"");

        // Three requests each answer 400: opening the uploaded patch rule in the wizard, posting
        // to a patch wizard type, and reaching a rule through another policy's path.
        final int patchId = ruleId(upload(policyId, mod("Patched")), "CVE-2021-44228 patch");
        call(get(rules + patchId), null).andExpect(status().isBadRequest());
        call(post(rules + "patch"), httpRule("Patch")).andExpect(status().isBadRequest());
        call(get("/api/policies/" + createPolicy(Map.of("name", unique("Other"))) + "/rules/" + ruleId), null)
                .andExpect(status().isBadRequest());

        // Deleting the second rule makes loading it answer 404, and removes Header check from the
        // file while Path check stays.
        call(delete(rules + ruleId), null).andExpect(status().isNoContent());
        call(get(rules + ruleId), null).andExpect(status().isNotFound());
        assertThat(rulesFile(policyId)).contains("Path check").doesNotContain("Header check");
    }

    @Test
    void agentDownloadsTheRulesFileOfItsApplicationsPolicyAfterAChange() throws Exception {
        // The application points at the policy and has one instance marked in sync. The agent's
        // user account is tied to that instance through its id.
        final int policyId = createPolicy(Map.of("name", unique("Agents")));
        final Application application = new Application(null, unique("app"), OperatingSystem.LINUX, null);
        application.setPolicy(policyRepository.findById(policyId).orElseThrow());
        applicationRepository.save(application);
        final Instance instance = new Instance();
        instance.setApplication(application);
        instance.setStatus(InstanceStatus.RULES_IN_SYNC);
        final int nodeId = instanceRepository.save(instance).getId();
        final UserAccount agent = createUser("agent", "Agent-pw-1");
        agent.setInstanceId(nodeId);
        final UserAccount savedAgent = userAccountRepository.save(agent);

        // An upload into the policy is expected to move the instance to RULES_UPDATE_PENDING.
        upload(policyId, mod("For agents"));

        assertThat(instanceRepository.findById(nodeId).orElseThrow().getStatus()).isEqualTo(InstanceStatus.RULES_UPDATE_PENDING);
        final String file = rulesFile(policyId);
        // The file starts with the uploaded mod's app line, because it is the policy's only mod.
        // The agent's download must match this text exactly.
        assertThat(file).startsWith("app \"For agents\" version 1.2").contains("meta owner \"security team\"");
        // The agent's account is put into the security context as its HTTP Basic sign-in would.
        mockMvc.perform(get("/api/files/jvc.rules?nodeId=" + nodeId).with(user(savedAgent)))
                .andExpect(status().isOk())
                .andExpect(content().string(file));
        // Requesting any instance id other than its own, here the next id, is forbidden to the
        // agent.
        mockMvc.perform(get("/api/files/jvc.rules?nodeId=" + (nodeId + 1)).with(user(savedAgent)))
                .andExpect(status().isForbidden());
    }

    @Test
    void teamAdministratorsReachOnlyTheirTeamsPolicies() throws Exception {
        // The setup builds a team and a user holding the Team Administrator role in it. The global
        // policy is created while the administrator token is still active, and only then is the
        // token switched to the team administrator's.
        final Team team = new Team();
        team.setName(unique("team"));
        final Team savedTeam = teamRepository.save(team);
        final UserAccount user = createUser("teamadmin", "Team-admin-1");
        final TeamRole teamRole = new TeamRole(user, savedTeam);
        teamRole.setRole(userRoleRepository.findByNameIgnoreCase("Team Administrator").orElseThrow());
        user.addTeamRole(teamRole);
        userAccountRepository.save(user);
        final int globalId = createPolicy(Map.of("name", unique("Global")));
        accessToken = token(mockMvc, user.getUsername(), "Team-admin-1");

        // A team administrator may not create a policy without a team, nor copy the global policy
        // into their own team, but may create one for that team.
        call(post("/api/policies"), Map.of("name", unique("Global2"))).andExpect(status().isForbidden());
        call(post("/api/policies"), Map.of("name", unique("Copy"), "teamId", savedTeam.getId(), "originalPolicyId", globalId))
                .andExpect(status().isForbidden());
        final int teamPolicyId = createPolicy(Map.of("name", unique("Team"), "teamId", savedTeam.getId()));
        upload(teamPolicyId, mod("Team mod"));

        // contains matches the whole array in order, so both the policy list and the mod list must
        // hold the team policy and nothing else.
        call(get("/api/policies"), null).andExpect(jsonPath("$[*].id", contains(teamPolicyId)));
        call(get("/api/mods"), null).andExpect(jsonPath("$[*].policy.id", contains(teamPolicyId)));
        // The global policy can be neither read nor given mods.
        call(get("/api/policies/" + globalId), null).andExpect(status().isForbidden());
        call(post("/api/policies/" + globalId + "/mods"), List.of(Map.of("content", mod("x"), "modName", "x", "enabled", true)))
                .andExpect(status().isForbidden());
    }

    /**
     * The nanoTime suffix keeps names from different tests and runs apart, as the API refuses
     * clashing policy names.
     */
    private static String unique(String name) {
        return name + System.nanoTime();
    }

    /**
     * Builds one mod at version 1.2 with a meta owner line, a blocking HTTP SQL-injection rule on
     * the id query parameter, and a patch rule. Other tests depend on its app line, its rule
     * names, its meta line and its count of two rules.
     */
    private static String mod(String name) {
        return """
                app "%s" version 1.2
                  meta owner "security team"
                  rule "No SQL in id" type http action block severity high
                    injection sql
                    input query "id"
                    match contains "' or 1=1"
                  rule "CVE-2021-44228 patch" type patch
                end""".formatted(name);
    }

    /**
     * Builds the wizard body inside a HashMap because Map.of is immutable and callers add modId.
     * source and injectionType are sent in lower case; the loaded rule shows the source as HEADER.
     */
    private static Map<String, Object> httpRule(String name) {
        return new HashMap<>(Map.of("name", name, "version", "1.3", "actionType", "BLOCK", "severity", "HIGH",
                "injectionType", "path_traversal", "input", Map.of("source", "header", "name", "User-Agent"),
                "matcher", Map.of("kind", "REGEX", "pattern", "\\.\\./")));
    }

    /**
     * Every request carries the current bearer token. Only a non-null body is written as JSON with
     * its content type, so GET and DELETE calls are sent without one.
     */
    private ResultActions call(MockHttpServletRequestBuilder request, Object body) throws Exception {
        request.header("Authorization", bearer(accessToken));
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(MAPPER.writeValueAsString(body));
        }
        return mockMvc.perform(request);
    }

    /**
     * Parses the finished response body into a tree whatever its status, so callers check the
     * status first.
     */
    private static JsonNode json(ResultActions result) throws Exception {
        return MAPPER.readTree(result.andReturn().getResponse().getContentAsString());
    }

    private int createPolicy(Map<String, Object> request) throws Exception {
        // Expects 201 Created and returns the id field of the created policy.
        return json(call(post("/api/policies"), request).andExpect(status().isCreated())).at("/id").asInt();
    }

    private JsonNode upload(int policyId, String content) throws Exception {
        // Takes the mod name from the text: the app keyword, a space and the opening quote fill
        // five characters, so the name runs from index 5 to the next quote. For mod("Shop guard")
        // that gives Shop guard, so the text must begin with that app line.
        final String name = content.substring(5, content.indexOf('"', 5));
        return json(call(post("/api/policies/" + policyId + "/mods"), List.of(Map.of("content", content, "modName", name, "enabled", true)))
                .andExpect(status().isCreated()));
    }

    private static int ruleId(JsonNode createdMods, String ruleName) {
        // Searches only the first created mod's rules and fails the test if no rule there has the
        // given name.
        for (final JsonNode rule : createdMods.at("/mods/0/rules")) {
            if (rule.at("/name").asText().equals(ruleName)) {
                return rule.at("/id").asInt();
            }
        }
        throw new AssertionError("no rule " + ruleName);
    }

    /**
     * Downloads the generated rules file as text, expecting 200. An empty policy gives an empty
     * string.
     */
    private String rulesFile(int policyId) throws Exception {
        return call(get("/api/policies/" + policyId + "/file"), null)
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
    }
}
