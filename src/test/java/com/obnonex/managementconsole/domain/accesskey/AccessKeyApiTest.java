/*
 * Takes an access key through create, list, read, toggle, update and delete as admin, checking
 * that the secret appears in the creation reply and not in later reads.
 */
package com.obnonex.managementconsole.domain.accesskey;

import com.fasterxml.jackson.databind.JsonNode;
import com.obnonex.managementconsole.ApiTestBase;

import org.junit.jupiter.api.Test;

import static com.obnonex.managementconsole.Agents.createAccessKey;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class AccessKeyApiTest extends ApiTestBase {

    @Test
    void accessKeyLifecycleShowsTheSecretOnlyOnce() throws Exception {
        final String admin = bearer(adminToken(mockMvc));
        final JsonNode created = createAccessKey(mockMvc, admin, "{\"enabled\":false}");
        // The access key is "WTK1" plus 16 upper-case letters or digits; the secret is 40 letters
        // or digits.
        assertThat(created.at("/accessKey/accessKey").asText()).matches("WTK1[A-Z0-9]{16}");
        assertThat(created.get("secretKey").asText()).matches("[A-Za-z0-9]{40}");
        final int id = created.at("/accessKey/id").asInt();
        final String path = "/api/access-keys/" + id;

        send(mockMvc, get("/api/access-keys"), admin, null).andExpect(jsonPath("$[*].id", hasItem(id)));
        send(mockMvc, get(path), admin, null)
                .andExpect(jsonPath("$.enabled").value(false))
                .andExpect(jsonPath("$.secretKey").doesNotExist());
        // Toggle turns the key on first; the full update then keeps it enabled and adds an
        // expiration date, which the read below checks.
        send(mockMvc, put(path + "/toggle"), admin, "{\"enabled\":true}").andExpect(status().isOk());
        send(mockMvc, put(path), admin, "{\"enabled\":true,\"expirationDate\":\"2099-01-01T00:00:00Z\"}").andExpect(status().isOk());
        send(mockMvc, get(path), admin, null)
                .andExpect(jsonPath("$.enabled").value(true))
                .andExpect(jsonPath("$.expirationDate").value("2099-01-01T00:00:00Z"));
        // Deletion answers 204, after which the list no longer holds the id.
        send(mockMvc, delete(path), admin, null).andExpect(status().isNoContent());
        send(mockMvc, get("/api/access-keys"), admin, null).andExpect(jsonPath("$[*].id", not(hasItem(id))));
    }
}
