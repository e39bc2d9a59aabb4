package com.obnonex.managementconsole.domain.event.alert;

import com.obnonex.managementconsole.ApiTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class EventAlertTest extends ApiTestBase {

    private String auth;

    @BeforeEach
    void signIn() throws Exception {
        auth = bearer(adminToken(mockMvc));
    }

    @Test
    void settingIsEnabledAndDisabledKeepingItsValues() throws Exception {
        setting("UNKNOWN", "{\"enabled\":true,\"threshold\":7,\"intervalInMinutes\":15,\"methods\":[\"EMAIL\",\"WEBHOOK\"]}")
                .andExpect(status().isOk());
        setting("UNKNOWN", "{\"enabled\":false,\"threshold\":1}").andExpect(status().isOk());

        final String unknown = "$[?(@.severity == 'UNKNOWN')]";
        mockMvc.perform(get("/api/event-alert-setting").header("Authorization", auth))
                .andExpect(jsonPath("$[*].severity", containsInAnyOrder("UNKNOWN", "LOW", "MEDIUM", "HIGH", "VERY_HIGH")))
                .andExpect(jsonPath(unknown + ".enabled", hasItem(false)))
                .andExpect(jsonPath(unknown + ".threshold", hasItem(7)))
                .andExpect(jsonPath(unknown + ".intervalInMinutes", hasItem(15)))
                .andExpect(jsonPath(unknown + ".methods[*]", containsInAnyOrder("EMAIL", "WEBHOOK")));
    }

    private ResultActions setting(String severity, String json) throws Exception {
        return mockMvc.perform(put("/api/event-alert-setting/" + severity).header("Authorization", auth)
                .contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
