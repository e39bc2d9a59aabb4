/*
 * Exercises the team REST endpoints through MockMvc as an administrator: creation and listing,
 * renaming, adding, re-roling and removing members, and deletion. Before each test a fresh admin
 * bearer header is stored in auth, and call() and the direct GETs send it on every request.
 * create() posts a team and parses its id, and notified() checks that a notification of a given
 * type referencing that team or user id was stored. Team names get a System.nanoTime() suffix so
 * tests sharing one database collide only where a test means them to, since the duplicate check
 * ignores letter case.
 */
package com.obnonex.managementconsole.domain.team;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.notification.NotificationRepository;
import com.obnonex.managementconsole.domain.notification.NotificationType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class TeamTest extends ApiTestBase {

    /**
     * Role ids sent as roleId in membership requests; the re-role test reads TEAM_ADMINISTRATOR
     * back as the user's team role id.
     */
    private static final int TEAM_ADMINISTRATOR = 3;
    private static final int TEAM_MEMBER = 4;

    @Autowired
    private NotificationRepository notificationRepository;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Authorization header value, rebuilt before every test, used by call() and by each direct
     * GET.
     */
    private String auth;

    @BeforeEach
    void signInAsAdministrator() throws Exception {
        auth = bearer(adminToken(mockMvc));
    }

    @Test
    void teamIsCreatedListedAndNameTakenInOtherCaseIsRefused() throws Exception {
        final String name = "Ops" + System.nanoTime();
        final int id = create(name);

        mockMvc.perform(get("/api/teams").header("Authorization", auth))
                .andExpect(jsonPath("$[*].name", hasItem(name)));
        assertThat(notified(NotificationType.TEAM_CREATED, id)).isTrue();
        // The same name upper-cased must be refused, so the duplicate check ignores letter case;
        // this error comes back as one object with errorCode.
        call(post("/api/teams"), "{\"name\":\"" + name.toUpperCase() + "\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("DUPLICATED_TEAM"));
        // A name of a single space counts as missing; field errors come back as an array, hence
        // $[0], unlike the single duplicate error above. Status is not asserted here.
        call(post("/api/teams"), "{\"name\":\" \"}")
                .andExpect(jsonPath("$[0].errorCode").value("MANDATORY_FIELD"));
    }

    @Test
    void teamIsRenamedButNotToAnotherTeamsName() throws Exception {
        final String other = "Other" + System.nanoTime();
        // This team exists only as the name to collide with later, so its id is dropped.
        create(other);
        final int id = create("Dev" + System.nanoTime());

        // Appending the id keeps the new name unique; the description "d" is checked at the end
        // through the list endpoint.
        call(put("/api/teams/" + id), "{\"name\":\"Renamed" + id + "\",\"description\":\"d\"}")
                .andExpect(status().isNoContent());
        assertThat(notified(NotificationType.TEAM_UPDATED, id)).isTrue();
        // other starts with "Other", so lower-casing it still names that team and must be refused
        // as a duplicate.
        call(put("/api/teams/" + id), "{\"name\":\"" + other.toLowerCase() + "\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("DUPLICATED_TEAM"));
        // The JsonPath filter selects the entry with this id and yields a list, which is why
        // hasItem is used rather than value.
        mockMvc.perform(get("/api/teams").header("Authorization", auth))
                .andExpect(jsonPath("$[?(@.id == " + id + ")].description", hasItem("d")));
    }

    @Test
    void membersAreAddedReRoledAndRemoved() throws Exception {
        final int id = create("Members" + System.nanoTime());
        final int user = createUser("member", "Member-pw-1").getId();

        // Adds users by an id list, with one roleId applied to all of them.
        call(put("/api/teams/" + id + "/users"), "{\"usersToAdd\":[" + user + "],\"roleId\":" + TEAM_MEMBER + "}")
                .andExpect(status().isNoContent());
        mockMvc.perform(get("/api/teams/" + id + "/users").header("Authorization", auth))
                .andExpect(jsonPath("$[*].id", hasItem(user)))
                .andExpect(jsonPath("$[0].creationDate").doesNotExist());
        assertThat(notified(NotificationType.TEAM_USERS_ADDED, id)).isTrue();
        // Both sides are notified: the team with the team id as reference and the user with the
        // user id.
        assertThat(notified(NotificationType.USER_TEAMS_UPDATED, user)).isTrue();

        call(put("/api/teams/" + id + "/users/" + user), "{\"roleId\":" + TEAM_ADMINISTRATOR + "}")
                .andExpect(status().isNoContent());
        // The user was created in this test and added only to this team, so teamRoles[0] is this
        // team's role.
        mockMvc.perform(get("/api/users/" + user).header("Authorization", auth))
                .andExpect(jsonPath("$.teamRoles[0].role.id").value(TEAM_ADMINISTRATOR));
        assertThat(notified(NotificationType.TEAM_USERS_UPDATED, id)).isTrue();

        // Removal goes through the same endpoint with usersToRemove and no roleId.
        call(put("/api/teams/" + id + "/users"), "{\"usersToRemove\":[" + user + "]}")
                .andExpect(status().isNoContent());
        mockMvc.perform(get("/api/teams/" + id + "/users").header("Authorization", auth))
                .andExpect(jsonPath("$[*].id", not(hasItem(user))));
        assertThat(notified(NotificationType.TEAM_USERS_REMOVED, id)).isTrue();
    }

    @Test
    void roleChangeNeedsAKnownRoleAndUser() throws Exception {
        final int id = create("Roles" + System.nanoTime());
        final int user = createUser("nomember", "Member-pw-1").getId();

        // With no roleId the request is refused as bad (400). An unknown role id, an unknown user
        // id or an unknown role in a bulk add gives 404 instead. 999 and 999999 are taken to be
        // absent from the test database.
        call(put("/api/teams/" + id + "/users/" + user), "{}").andExpect(status().isBadRequest());
        call(put("/api/teams/" + id + "/users/" + user), "{\"roleId\":999}").andExpect(status().isNotFound());
        call(put("/api/teams/" + id + "/users/999999"), "{\"roleId\":" + TEAM_MEMBER + "}")
                .andExpect(status().isNotFound());
        call(put("/api/teams/" + id + "/users"), "{\"usersToAdd\":[" + user + "],\"roleId\":999}")
                .andExpect(status().isNotFound());
    }

    @Test
    void deletedTeamLeavesItsMembersAndOwnedRows() throws Exception {
        final int id = create("Gone" + System.nanoTime());
        final int user = createUser("left", "Member-pw-1").getId();
        // Status is not checked here; that membership took effect and was then dropped is shown by
        // the empty teamRoles after deletion.
        call(put("/api/teams/" + id + "/users"), "{\"usersToAdd\":[" + user + "],\"roleId\":" + TEAM_MEMBER + "}");
        final String name = "Owned" + System.nanoTime();
        // One body serves all three owned resources, tying each to the team by teamId and sharing
        // one unique name so the SQL check below can find them.
        final String owned = "{\"name\":\"" + name + "\",\"operatingSystem\":\"LINUX\",\"teamId\":" + id + "}";
        call(post("/api/policies"), owned).andExpect(status().isCreated());
        call(post("/api/access-keys"), owned).andExpect(status().isCreated());
        final int application = json(call(post("/api/applications"), owned)).get("id").asInt();
        // The application is deleted before the team. The count of 2 below therefore needs its row
        // to remain in the table, with team_id cleared, next to the policy's row.
        call(delete("/api/applications/" + application), "").andExpect(status().isNoContent());

        call(delete("/api/teams/" + id), "").andExpect(status().isNoContent());

        mockMvc.perform(get("/api/teams").header("Authorization", auth))
                .andExpect(jsonPath("$[*].id", not(hasItem(id))));
        mockMvc.perform(get("/api/users/" + user).header("Authorization", auth))
                .andExpect(jsonPath("$.teamRoles").isEmpty());
        assertThat(notified(NotificationType.TEAM_DELETED, id)).isTrue();
        // Counts policy and application rows with this name and no team. Expected: policy 1 +
        // application 1 = 2, so deleting the team detaches owned rows rather than deleting them;
        // access keys are not counted.
        assertThat(jdbcTemplate.queryForObject("SELECT (SELECT count(*) FROM policy WHERE team_id IS NULL AND name = ?)"
                + " + (SELECT count(*) FROM application WHERE team_id IS NULL AND name = ?)", Long.class, name, name)).isEqualTo(2);
        // A second delete of the same team gives 404.
        call(delete("/api/teams/" + id), "").andExpect(status().isNotFound());
    }

    /**
     * Posts a team, requires 201, and takes the id by deleting every non-digit from the body, e.g.
     * {"id":42} gives 42. This needs a body whose only digits are the id's; echoing the
     * nanoTime-suffixed name would merge its digits in.
     */
    private int create(String name) throws Exception {
        final String body = call(post("/api/teams"), "{\"name\":\"" + name + "\"}")
                .andExpect(status().isCreated())
                .andReturn().getResponse().getContentAsString();
        return Integer.parseInt(body.replaceAll("\\D", ""));
    }

    private ResultActions call(MockHttpServletRequestBuilder request, String json) throws Exception {
        // Adds the admin header and the JSON content type; deletes pass an empty body.
        return mockMvc.perform(request.header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Counts notifications with a JPA Criteria predicate matching both type and reference. It is
     * true on one or more, so it cannot tell a new notification from an earlier one with the same
     * pair.
     */
    private boolean notified(NotificationType type, int reference) {
        return notificationRepository.count((root, query, builder) -> builder.and(
                builder.equal(root.get("type"), type), builder.equal(root.get("reference"), reference))) > 0;
    }
}
