/*
 * Checks the notifications API by causing changes and reading back what they produce. As
 * administrator a test creates and deletes a team, then lists notifications filtered by viewed
 * flag, type, severity and date, marks one viewed and reads it back; a second test checks that a
 * user created with plain settings sees no notifications after an administrator change.
 * Notifications left by other tests may exist, so the filtering checks single out entries whose
 * reference is the new team's id.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.ApiTestBase;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.token;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class NotificationTest extends ApiTestBase {

    @Test
    void changesAreListedFilteredAndMarkedViewed() throws Exception {
        final String auth = bearer(adminToken(mockMvc));
        // The team id is taken as the digits that remain after every non-digit is removed from the
        // create response.
        final String team = mockMvc.perform(post("/api/teams").header("Authorization", auth)
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Notified" + System.nanoTime() + "\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getContentAsString().replaceAll("\\D", "");
        mockMvc.perform(delete("/api/teams/" + team).header("Authorization", auth)).andExpect(status().isNoContent());

        // JSONPath filter keeping only entries whose notification reference equals this team's id.
        final String ofTeam = "$.content[?(@.notification.reference == " + team + ")]";
        // Both the creation and the deletion of the team are unviewed and listed under their two
        // types; size 50 and newest first keep them on the first page.
        mockMvc.perform(get("/api/notifications?viewed=false&types=TEAM_CREATED,TEAM_DELETED&size=50&sort=id,desc")
                        .header("Authorization", auth))
                .andExpect(jsonPath(ofTeam + ".notification.type", hasItem("TEAM_CREATED")))
                .andExpect(jsonPath(ofTeam + ".notification.type", hasItem("TEAM_DELETED")));
        // Both {d} placeholders are filled with today's date; under HIGH severity the deletion
        // appears and the creation does not.
        mockMvc.perform(get("/api/notifications?severities=HIGH&fromDate={d}&toDate={d}&size=50&sort=id,desc",
                        LocalDate.now(), LocalDate.now()).header("Authorization", auth))
                .andExpect(jsonPath("$.content[*].notification.severity", everyItem(is("HIGH"))))
                .andExpect(jsonPath(ofTeam + ".notification.type", not(hasItem("TEAM_CREATED"))))
                .andExpect(jsonPath(ofTeam + ".notification.type", hasItem("TEAM_DELETED")));

        // Reads the newest TEAM_CREATED notification (size 1, sorted by id descending); the lazy
        // .*? stops at the first notification object so its id is captured.
        final String created = mockMvc.perform(get("/api/notifications?types=TEAM_CREATED&size=1&sort=id,desc")
                .header("Authorization", auth)).andReturn().getResponse().getContentAsString()
                .replaceAll("(?s).*?\"notification\":\\{\"id\":(\\d+).*", "$1");
        // Marking by id returns the changed entries, the first of which must now be viewed and
        // carry that id.
        mockMvc.perform(put("/api/notifications?notifications=" + created).header("Authorization", auth)
                        .contentType(MediaType.APPLICATION_JSON).content("{\"viewed\":true}"))
                .andExpect(jsonPath("$[0].viewed").value(true))
                .andExpect(jsonPath("$[0].notification.id").value(Integer.parseInt(created)));
        mockMvc.perform(get("/api/notifications?viewed=true&notifications=" + created).header("Authorization", auth))
                .andExpect(jsonPath("$.totalElements").value(1));
        // A PUT without the notifications parameter is 400.
        mockMvc.perform(put("/api/notifications").header("Authorization", auth)
                .contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isBadRequest());
    }

    @Test
    void userWithoutThePermissionGetsNoEnvelope() throws Exception {
        final String user = createUser("plain", "Plain-pw-1").getUsername();
        // The response is not checked; the request only gives the administrator a change that
        // could produce a notification.
        mockMvc.perform(post("/api/teams").header("Authorization", bearer(adminToken(mockMvc)))
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Unseen" + System.nanoTime() + "\"}"));

        // The plain user's list is empty even though the administrator just created a team.
        mockMvc.perform(get("/api/notifications").header("Authorization", bearer(token(mockMvc, user, "Plain-pw-1"))))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.totalElements").value(0));
    }
}
