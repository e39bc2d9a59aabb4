/*
 * Signs users in through the JSON login endpoint and turns the returned token into a bearer header
 * value, so tests authenticate the way the UI does.
 */
package com.obnonex.managementconsole;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Signs in through POST /api/auth/login, as the UI does. Use: .header("Authorization", bearer(adminToken(mockMvc))).
 */
public final class Logins {

    /**
     * The administrator that the schema seeds (README).
     */
    public static final String ADMIN_USERNAME = "admin";
    public static final String ADMIN_PASSWORD = "ObnonexAdmin1!";

    private Logins() {
    }

    public static String adminToken(MockMvc mockMvc) throws Exception {
        return token(mockMvc, ADMIN_USERNAME, ADMIN_PASSWORD);
    }

    /**
     * The access token of a user whose sign-in succeeds (MFA off).
     */
    public static String token(MockMvc mockMvc, String username, String password) throws Exception {
        // The whole response body is taken as the token; any answer other than 200 fails the test.
        return login(mockMvc, username, password).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Returns the result unchecked, so tests can assert failed sign-ins. Jackson builds the body,
     * so the values are escaped, and Map.of rejects a null username or password.
     */
    public static ResultActions login(MockMvc mockMvc, String username, String password) throws Exception {
        return mockMvc.perform(post("/api/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content(new ObjectMapper().writeValueAsString(Map.of("username", username, "password", password))));
    }

    public static String bearer(String token) {
        return "Bearer " + token;
    }
}
