/*
 * Tests the instance REST API: listing, renaming, assigning to an application, discovery settings,
 * deleting, undeleting and bulk deleting, and how far team users may reach. Each test takes a
 * fresh host name, and onboard() registers an agent for that host without an application key. This
 * way a search by host finds only the instances of the current test. Applications go through the
 * API, teams straight into the repository, and teamUser gives a user a named team role and returns
 * that user's bearer header.
 */
package com.obnonex.managementconsole.domain.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.team.TeamRepository;
import com.obnonex.managementconsole.domain.useraccount.TeamRole;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserRoleRepository;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.obnonex.managementconsole.Agents.basic;
import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Agents.onboarding;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.token;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class InstanceApiTest extends ApiTestBase {

    private static final String PASSWORD = "Team-user-pw-1";

    @Autowired
    private TeamRepository teamRepository;

    @Autowired
    private UserRoleRepository userRoleRepository;

    private String admin;
    private String host;

    @BeforeEach
    void signIn() throws Exception {
        admin = bearer(adminToken(mockMvc));
        // The nanoTime suffix makes the host unique, so the two onboarded instances of a test are
        // the only matches for search=host.
        host = "i" + System.nanoTime() + ".example";
    }

    /**
     * Walks one instance through its life: two onboards sharing the host give a listing of 2;
     * assigning an application sets RULES_UPDATE_PENDING, so the RULES_IN_SYNC filter is empty;
     * then delete, undelete and bulk delete follow.
     */
    @Test
    void instancesAreListedRenamedAssignedDeletedAndUndeleted() throws Exception {
        final int applicationId = application(null);
        final JsonNode first = onboard();
        final int id = first.get("nodeId").asInt();
        final int other = onboard().get("nodeId").asInt();
        final String path = "/api/instances/" + id;

        send(mockMvc, get("/api/instances?search=" + host), admin, null).andExpect(jsonPath("$.length()").value(2));
        send(mockMvc, put(path), admin, "{\"alias\":\"renamed\"}").andExpect(jsonPath("$.alias").value("renamed"));
        send(mockMvc, put(path), admin, "{\"applicationId\":" + applicationId + "}")
                .andExpect(jsonPath("$.status").value("RULES_UPDATE_PENDING"));
        send(mockMvc, get("/api/instances?applicationId=" + applicationId + "&status=RULES_IN_SYNC"), admin, null)
                .andExpect(jsonPath("$").isEmpty());
        send(mockMvc, get("/api/instances?applicationId=" + applicationId + "&status=RULES_UPDATE_PENDING"), admin, null)
                .andExpect(jsonPath("$[*].id", contains(id)));
        send(mockMvc, put(path + "/discovery/settings"), admin, "{\"discoveryEnabled\":\"DISABLED\"}").andExpect(status().isNoContent());
        send(mockMvc, get(path), admin, null)
                .andExpect(jsonPath("$.discoveryEnabled").value("DISABLED"))
                .andExpect(jsonPath("$.container.platform.fqdn").value(host));

        send(mockMvc, delete(path), admin, null).andExpect(status().isNoContent());
        // basic(first) builds agent credentials from the onboarding answer; once its instance is
        // deleted, the agent's status call is refused with 403.
        send(mockMvc, put("/api/2/agents/status"), basic(first), "{}").andExpect(status().isForbidden());
        send(mockMvc, get("/api/instances?deleted=true&instanceId=" + id), admin, null).andExpect(jsonPath("$[*].id", contains(id)));
        // After an undelete the instance is expected to be no longer deleted and UNASSIGNED, not
        // back on its application.
        send(mockMvc, put(path), admin, "{\"undelete\":true}")
                .andExpect(jsonPath("$.deleted").value(false))
                .andExpect(jsonPath("$.status").value("UNASSIGNED"));
        send(mockMvc, delete("/api/instances?ids=" + id + "," + other), admin, null).andExpect(status().isNoContent());
        send(mockMvc, get("/api/instances?deleted=false&search=" + host), admin, null).andExpect(jsonPath("$").isEmpty());
    }

    /**
     * Only ours is assigned to the team's application, so a team member may list and read just
     * that instance and may not change it. A team administrator may rename or delete it, but may
     * not move it to an application outside the team or pull in another instance.
     */
    @Test
    void teamUsersReachOnlyTheInstancesOfTheirTeamsApplications() throws Exception {
        final Team team = team();
        final int teamApplication = application(team);
        final int otherApplication = application(null);
        final int ours = onboard().get("nodeId").asInt();
        final int theirs = onboard().get("nodeId").asInt();
        // Done as admin with no expectation; the assertions below depend on ours being in the
        // team's application.
        send(mockMvc, put("/api/applications/" + teamApplication + "/instances"), admin, "{\"assign\":[" + ours + "]}");
        final String member = teamUser(team, "Team Member");
        final String teamAdmin = teamUser(team, "Team Administrator");

        send(mockMvc, get("/api/instances?search=" + host), member, null).andExpect(jsonPath("$[*].id", contains(ours)));
        send(mockMvc, get("/api/instances/" + theirs), member, null).andExpect(status().isForbidden());
        send(mockMvc, put("/api/instances/" + ours), member, "{\"alias\":\"x\"}").andExpect(status().isForbidden());
        send(mockMvc, put("/api/instances/" + ours), teamAdmin, "{\"alias\":\"x\"}").andExpect(status().isOk());
        send(mockMvc, put("/api/instances/" + ours), teamAdmin, "{\"applicationId\":" + otherApplication + "}")
                .andExpect(status().isForbidden());
        send(mockMvc, put("/api/applications/" + teamApplication + "/instances"), teamAdmin, "{\"assign\":[" + theirs + "]}")
                .andExpect(status().isForbidden());
        // One of the two ids is outside the team, so the whole bulk delete is answered with 403.
        send(mockMvc, delete("/api/instances?ids=" + ours + "," + theirs), teamAdmin, null).andExpect(status().isForbidden());
        send(mockMvc, delete("/api/instances/" + ours), teamAdmin, null).andExpect(status().isNoContent());
    }

    private JsonNode onboard() throws Exception {
        // No Authorization header and no application key, so the instance starts without an
        // application.
        return json(send(mockMvc, post("/api/nodes"), null, onboarding(host, null)).andExpect(status().isOk()));
    }

    private int application(Team team) throws Exception {
        // Without a team the teamId field is left out entirely; a 201 is required before the id is
        // read.
        return json(send(mockMvc, post("/api/applications"), admin, "{\"name\":\"app" + System.nanoTime()
                + "\",\"operatingSystem\":\"LINUX\"" + (team == null ? "" : ",\"teamId\":" + team.getId()) + "}")
                .andExpect(status().isCreated())).get("id").asInt();
    }

    private Team team() {
        final Team team = new Team();
        team.setName("team" + System.nanoTime());
        return teamRepository.save(team);
    }

    /**
     * Looks up the role by name, ignoring case; orElseThrow fails the test if no such role exists.
     * The user is saved with the new team role before signing in with PASSWORD.
     */
    private String teamUser(Team team, String role) throws Exception {
        final UserAccount user = createUser("team", PASSWORD);
        final TeamRole teamRole = new TeamRole(user, team);
        teamRole.setRole(userRoleRepository.findByNameIgnoreCase(role).orElseThrow());
        user.addTeamRole(teamRole);
        userAccountRepository.save(user);
        return bearer(token(mockMvc, user.getUsername(), PASSWORD));
    }
}
