/*
 * Runs the whole Spring Boot application with multi-tenancy on and e-mail sent through SES, whose
 * API and credentials endpoints are pointed at a SesStandIn server that writes each received
 * message as a JSON file into a temporary directory. Each test creates organizations over
 * /admin/api/organizations with ids made of mt_test_ and nanoTime, signs in to one by putting
 * orgId in the login body, and acts as its seeded administrator. Mail is checked by polling that
 * directory, and pushes through a Mockito spy on SimpMessagingTemplate. After all tests the SES
 * server is stopped and every mt_test_ schema is dropped from the PostgreSQL database.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import sesstub.SesStandIn;

import static com.obnonex.managementconsole.Agents.basic;
import static com.obnonex.managementconsole.Agents.createAccessKey;
import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Agents.onboarding;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Agents.signedOnboarding;
import static com.obnonex.managementconsole.Logins.ADMIN_PASSWORD;
import static com.obnonex.managementconsole.Logins.ADMIN_USERNAME;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Multi-tenant mode with e-mail through SES (its stand-in, stubs/ses). Organizations get schemas of their own in the
 * shared test database, named uniquely and dropped afterwards.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@TestPropertySource(properties = {"obnonex.multitenancy.enabled=true", "obnonex.email.sender=ses",
        "obnonex.ui.baseUrl=http://ui.example"})
class MultiTenancyTest {

    // Static fields initialise in textual order, so the directory exists before startSes on the
    // next line hands it to the SES server.
    private static final Path MAIL = tempDirectory();
    // Started at class load with port 0, so the chosen port is known before pointSesAtStandIn
    // reads it for the Spring context.
    private static final SesStandIn SES = startSes();
    private static final String PASSWORD = "First-pw-1!";
    // Header an agent uses to name its organization on /api/2 calls; without it the agent calls
    // below are 401.
    private static final String AGENT_ORG = "X-Obx-Org-Id";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;

    // The spy keeps the real messaging bean but records convertAndSend calls, which
    // pushedEnvelopeId reads.
    @MockitoSpyBean
    private SimpMessagingTemplate simpMessagingTemplate;

    private final ObjectMapper objectMapper = new ObjectMapper();

    @DynamicPropertySource
    static void pointSesAtStandIn(DynamicPropertyRegistry registry) {
        // Both the SES API and its credentials endpoint go to the same local port.
        registry.add("obnonex.email.ses.endpoint", () -> "http://localhost:" + SES.port());
        registry.add("obnonex.email.ses.credentials-endpoint", () -> "http://localhost:" + SES.port());
    }

    @AfterAll
    static void dropOrganizations(@Autowired JdbcTemplate jdbcTemplate) {
        SES.stop();
        // Finds every schema whose name starts with mt_test_, as organization() names them, and
        // drops each together with everything in it.
        jdbcTemplate.queryForList("select nspname from pg_namespace where nspname like 'mt_test_%'", String.class)
                .forEach(schema -> jdbcTemplate.execute("DROP SCHEMA " + schema + " CASCADE"));
    }

    @Test
    void organizationIsSchemaOfItsOwnWithTheSeededAdministrator() throws Exception {
        // Both organizations are seeded with the same administrator name and password; the user
        // created in acme must appear only in acme's user list.
        final String acme = organization();
        final String other = organization();
        final String acmeAdmin = adminToken(acme);

        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(acmeAdmin)))
                .andExpect(jsonPath("$.username").value(ADMIN_USERNAME));
        // nanoTime keeps user names unique, since schemas and mail files are shared by the whole
        // test run.
        final String name = "ada" + System.nanoTime();
        createUser(acmeAdmin, name, "\"authenticationType\":\"LDAP\",\"userDn\":\"uid=ada\"");

        mockMvc.perform(get("/api/users").header("Authorization", bearer(acmeAdmin)))
                .andExpect(jsonPath("$[*].username", hasItem(name)));
        mockMvc.perform(get("/api/users").header("Authorization", bearer(adminToken(other))))
                .andExpect(jsonPath("$[*].username", not(hasItem(name))));
    }

    @Test
    void organizationIdIsNewAndPlain() throws Exception {
        final String acme = organization();

        // Reusing an existing id gives INVALID_ORG_ID; an id with a space and a semicolon is
        // refused as well, and ids become schema names, as dropOrganizations shows.
        call(post("/admin/api/organizations"), Map.of("orgId", acme)).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("INVALID_ORG_ID"));
        call(post("/admin/api/organizations"), Map.of("orgId", "Acme; drop")).andExpect(status().isBadRequest());
    }

    @Test
    void signInNeedsAKnownOrganization() throws Exception {
        final String acme = organization();

        // Without orgId the login is 401, an unknown organization is 400 with INVALID_ORG_ID, and
        // a known one with a wrong password is 401.
        login(Optional.empty(), ADMIN_USERNAME, ADMIN_PASSWORD).andExpect(status().isUnauthorized());
        login(Optional.of("mt_test_none"), ADMIN_USERNAME, ADMIN_PASSWORD).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("INVALID_ORG_ID"));
        login(Optional.of(acme), ADMIN_USERNAME, "wrong").andExpect(status().isUnauthorized());
        // After these requests the resolver is back on public, so no tenant chosen by a request is
        // left on this thread.
        assertThat(tenantIdentifierResolver.resolveCurrentTenantIdentifier()).isEqualTo("public");
    }

    @Test
    void userCreatedByAdministratorGetsOnboardingMailAndSetsFirstPassword() throws Exception {
        final String acme = organization();
        final String name = "bob" + System.nanoTime();
        createUser(adminToken(acme), name, "\"authenticationType\":\"DATABASE\"");

        // Blocks until the SES server has received the onboarding message for this address, or
        // fails after the polling limit in mailTo.
        final String text = mailTo(name + "@example.com", "Portal Account");
        assertThat(text).contains("organization " + acme);
        // (?s) lets .* span lines, and \S+ takes the token up to the first whitespace after the
        // create-password link.
        final String token = text.replaceAll("(?s).*http://ui\\.example/create-password/(\\S+).*", "$1");
        mockMvc.perform(get("/api/users/me/create-password/verify/" + token)).andExpect(status().isNoContent());
        call(put("/api/users/me/create-password/create"), Map.of("token", token, "password", PASSWORD))
                .andExpect(status().isNoContent());

        login(Optional.of(acme), name, PASSWORD).andExpect(status().isOk());
        // The token is single-use: setting a password with it a second time is a 400.
        call(put("/api/users/me/create-password/create"), Map.of("token", token, "password", "Second-pw-2!"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void armrPushIsMailedToTheOrganizationsUsers() throws Exception {
        final String acme = organization();
        final String name = "pat" + System.nanoTime();
        // roleId appears twice in the body, 2 from createUser and 1 here; with Jackson's default
        // handling the later value is the one kept.
        createUser(adminToken(acme), name, "\"authenticationType\":\"LDAP\",\"userDn\":\"uid=pat\",\"roleId\":1");

        // Turning the ARMR push policy on for the organization mails its users; an unknown
        // organization is 400 with INVALID_ORG_ID.
        call(post("/admin/api/organizations/armr").param("orgId", acme), Map.of("armrPushPolicy", "ON_ENABLED"))
                .andExpect(status().isNoContent());
        assertThat(mailTo(name + "@example.com", "New ARMR")).contains("applied to your applications and is enabled");

        call(post("/admin/api/organizations/armr").param("orgId", "mt_test_none"), Map.of("armrPushPolicy", "OFF"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.errorCode").value("INVALID_ORG_ID"));
    }

    @Test
    void envelopesOfTwoOrganizationsWithTheSameIdAreBothPushed() throws Exception {
        final String acme = organization();
        final String other = organization();
        // The same user is created in both organizations, so each organization's push is expected
        // to carry the same envelope id, yet both are sent, each on its own organization's topic.
        createUser(adminToken(acme), "eve", "\"authenticationType\":\"LDAP\",\"userDn\":\"uid=eve\"");
        createUser(adminToken(other), "eve", "\"authenticationType\":\"LDAP\",\"userDn\":\"uid=eve\"");

        assertThat(pushedEnvelopeId(other)).isEqualTo(pushedEnvelopeId(acme));
    }

    @Test
    void agentReachesTheOrganizationItNamesOnV2() throws Exception {
        final String acme = organization();
        final JsonNode key = createAccessKey(mockMvc, bearer(adminToken(acme)), "{}");
        final String accessKey = key.at("/accessKey/accessKey").asText();
        final String secret = key.get("secretKey").asText();

        // Signed onboarding without the organization header is 401; with it the agent is created,
        // and its Basic credentials then work only when the header is sent too.
        send(mockMvc, signedOnboarding(accessKey, secret, Instant.now()), null, onboarding("mt.example", null))
                .andExpect(status().isUnauthorized());
        final JsonNode agent = json(send(mockMvc, signedOnboarding(accessKey, secret, Instant.now()).header(AGENT_ORG, acme),
                null, onboarding("mt.example", null)).andExpect(status().isOk()));
        send(mockMvc, put("/api/2/agents/status").header(AGENT_ORG, acme), basic(agent), "{}").andExpect(status().isOk());
        send(mockMvc, put("/api/2/agents/status"), basic(agent), "{}").andExpect(status().isUnauthorized());
    }

    private int pushedEnvelopeId(String orgId) throws Exception {
        final ArgumentCaptor<Object> envelope = ArgumentCaptor.forClass(Object.class);
        // Fails unless some payload went to a destination under /topic/<orgId>/; getValue returns
        // the last payload captured there, and its JSON id field is read, or 0 if absent.
        verify(simpMessagingTemplate, atLeastOnce()).convertAndSend(startsWith("/topic/" + orgId + "/"), envelope.capture());
        return objectMapper.readTree((String) envelope.getValue()).path("id").asInt();
    }

    private String organization() throws Exception {
        // nanoTime keeps ids unique across tests and runs, and the mt_test_ prefix is what
        // dropOrganizations removes.
        final String orgId = "mt_test_" + System.nanoTime();
        call(post("/admin/api/organizations"), Map.of("orgId", orgId)).andExpect(status().isCreated());
        return orgId;
    }

    private String adminToken(String orgId) throws Exception {
        return login(Optional.of(orgId), ADMIN_USERNAME, ADMIN_PASSWORD).andExpect(status().isOk()).andReturn()
                .getResponse().getContentAsString();
    }

    private ResultActions login(Optional<String> orgId, String username, String password) throws Exception {
        // orgId is put in the body only when given, so Optional.empty() sends a login body without
        // that key.
        return call(post("/api/auth/login"), orgId.map(id -> Map.of("orgId", id, "username", username, "password", password))
                .orElse(Map.of("username", username, "password", password)));
    }

    private void createUser(String token, String name, String fields) throws Exception {
        // The name is inserted without JSON escaping, so it must not contain quotes or
        // backslashes; fields is appended after roleId 2.
        mockMvc.perform(post("/api/users").header("Authorization", bearer(token)).contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"roleId\":2," + fields + "}"))
                .andExpect(status().isCreated());
    }

    private ResultActions call(MockHttpServletRequestBuilder request, Map<String, String> body) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
    }

    /**
     * The plain text of the message with the subject that the SES stand-in received for the address, once it has come.
     */
    private String mailTo(String address, String subject) throws Exception {
        // Polls up to 300 times with 100 ms pauses, about 30 seconds, rereading every file each
        // round; returns the body of the first message whose first To address equals address and
        // whose subject contains subject.
        for (int wait = 0; wait < 300; wait++) {
            try (Stream<Path> files = Files.list(MAIL)) {
                for (Path file : files.toList()) {
                    final JsonNode message = objectMapper.readTree(file.toFile());
                    // path() yields missing nodes rather than null, so files without these fields
                    // simply do not match.
                    final JsonNode content = message.path("Content").path("Simple");
                    if (message.path("Destination").path("ToAddresses").path(0).asText().equals(address)
                            && content.path("Subject").path("Data").asText().contains(subject)) {
                        return content.path("Body").path("Text").path("Data").asText();
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no e-mail to " + address);
    }

    private static Path tempDirectory() {
        // Static initialisers cannot throw checked exceptions, so the failure is rethrown
        // unchecked; startSes does the same.
        try {
            return Files.createTempDirectory("ses-mail");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SesStandIn startSes() {
        try {
            return SesStandIn.start(0, MAIL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
