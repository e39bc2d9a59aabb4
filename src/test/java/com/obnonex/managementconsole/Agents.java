/*
 * Builds the requests that a simulated agent or the UI sends to the console through MockMvc, and
 * reads their JSON answers. An agent onboards with a body from onboarding, either signed with an
 * access key through signedOnboarding or sent plain. The nodeId and password in the onboarding
 * answer then become its HTTP Basic header through basic. send adds an optional Authorization
 * value and JSON body to any request builder, json parses what came back, and createAccessKey and
 * createApplication combine the two for admin-side setup.
 */
package com.obnonex.managementconsole;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * What an agent and the UI send: onboarding bodies, the access-key signature as the README describes it, HTTP
 * Basic as the agent's account, JSON bodies with a bearer token.
 */
public final class Agents {

    public static final String EMPTY_RULES_MD5 = "d41d8cd98f00b204e9800998ecf8427e";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Agents() {
    }

    /**
     * Values are pasted into the JSON text unescaped, so fqdn and controllerKey must not hold
     * quotes or backslashes. A null controllerKey leaves the field out rather than sending null.
     */
    public static String onboarding(String fqdn, String controllerKey) {
        return "{\"fqdn\":\"" + fqdn + "\",\"operatingSystemName\":\"Linux\",\"architecture\":\"amd64\",\"version\":\"1.2.0\","
                + "\"hostJavaHome\":\"/opt/jdk\",\"hostJavaVersion\":\"17\",\"runtimeHome\":\"/opt/rt\",\"runtimeVersion\":\"8\","
                + "\"runtimeLanguage\":\"DOTNET\",\"armrVersion\":\"1.0,1.4\",\"armrModels\":[\"http\"]"
                + (controllerKey == null ? "" : ",\"controllerKey\":\"" + controllerKey + "\"") + "}";
    }

    /**
     * Signs an onboarding POST to /api/2/agents made at the given time.
     */
    public static MockHttpServletRequestBuilder signedOnboarding(String accessKey, String secret, Instant at) throws Exception {
        // Formatted in UTC, so the result does not depend on the JVM's zone. The same timestamp
        // goes into the X-Obx-Date header, the hashed canonical request and the string to sign,
        // and its first eight characters (the day) go into the credential.
        final String date = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(at);
        // Canonical request: the method, the path, an empty line for the query string, each signed
        // header as lower-case name:value, then the signed-header list. The builder below sends
        // exactly these Host and X-Obx-Date values.
        final String canonical = "POST\n/api/2/agents\n\nhost:localhost\nx-obx-date:" + date + "\nhost;x-obx-date";
        final String scope = "agents/obx1_request";
        // Ends with the lower-case hex SHA-256 of the canonical request; the HMAC over this text,
        // keyed with the secret's UTF-8 bytes, is hex-encoded the same way.
        final String toSign = "OBX1-HMAC-SHA256\n" + date + "\n" + scope + "\n"
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        final String signature = HexFormat.of().formatHex(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        return post("/api/2/agents").header("Host", "localhost").header("X-Obx-Date", date)
                .header("Authorization", "OBX1-HMAC-SHA256 Credential=" + accessKey + "/" + date.substring(0, 8) + "/" + scope
                        + ", SignedHeaders=host;x-obx-date, Signature=" + signature);
    }

    /**
     * Reads nodeId and password from an onboarding answer. If either field is missing, get returns
     * null and the call fails with a NullPointerException.
     */
    public static String basic(JsonNode onboarded) {
        return "Basic " + Base64.getEncoder().encodeToString((onboarded.get("nodeId").asText() + ":"
                + onboarded.get("password").asText()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The header is added to the given builder itself. A null auth sends no Authorization header,
     * and a null json sends no body or content type.
     */
    public static ResultActions send(MockMvc mockMvc, MockHttpServletRequestBuilder request, String auth, String json)
            throws Exception {
        if (auth != null) {
            request.header("Authorization", auth);
        }
        return mockMvc.perform(json == null ? request : request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    public static JsonNode json(ResultActions result) throws Exception {
        return MAPPER.readTree(result.andReturn().getResponse().getContentAsString());
    }

    /**
     * A new access key (admin) as {accessKey: {id, accessKey, ...}, secretKey}.
     */
    public static JsonNode createAccessKey(MockMvc mockMvc, String admin, String json) throws Exception {
        // admin is the whole Authorization value, such as a bearer string; any answer other than
        // 201 Created fails the test.
        return json(send(mockMvc, post("/api/access-keys"), admin, json).andExpect(status().isCreated()));
    }

    /**
     * System.nanoTime() is appended to the name so repeated calls against the same database do not
     * clash; the new id is read from the answer.
     */
    public static int createApplication(MockMvc mockMvc, String admin, String name) throws Exception {
        return json(send(mockMvc, post("/api/applications"), admin,
                "{\"name\":\"" + name + System.nanoTime() + "\",\"operatingSystem\":\"LINUX\"}")
                .andExpect(status().isCreated())).get("id").asInt();
    }
}
