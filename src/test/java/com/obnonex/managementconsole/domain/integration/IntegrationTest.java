/*
 * Checks the CVE patch report and the Tenable endpoints against files and a server prepared before
 * the Spring context starts. The static block writes the feed into a temporary directory, writes
 * the Tenable data file and starts TenableStandIn on a free port. The property source then points
 * the application's CVE database location and Tenable base URL at them. The first @BeforeEach
 * seeds the rows with plain SQL, and later calls skip the seeding. Tests then call the report
 * endpoint directly or through tenable(), and the Tenable server is stopped after all tests.
 */
package com.obnonex.managementconsole.domain.integration;

import com.obnonex.managementconsole.ApiTestBase;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.ResultActions;

import tenable.TenableStandIn;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The CVE patch report over a small NVD feed file, and the Tenable calls against the stand-in started with this
 * test's data file. The platform has a patched instance (its policy's enabled mod has an enabled patch rule for
 * CVE-2021-44228 and a disabled one for CVE-2021-45046) and an instance without application.
 */
class IntegrationTest extends ApiTestBase {

    /**
     * Unique per run, and also written into the Tenable data file as asset a1's host, so that
     * asset matches the seeded platform.
     */
    private static final String FQDN = "shop-" + System.nanoTime() + ".example.com";
    /**
     * Shared by every platform row inserted here and by asset a1.
     */
    private static final String IP = "10.9.8.7";
    private static final Path NVD;
    private static final HttpServer TENABLE;

    /**
     * Static because JUnit makes a new test instance per method; it stays null until the first
     * seeding.
     */
    private static Integer platformId;

    static {
        try {
            NVD = Files.createTempDirectory("nvd");
            // Three feed items: one with both CVSS v3 and v2 scores, one with a v3 score only, and
            // one without impact data.
            Files.writeString(NVD.resolve("nvdcve-1.1-2021.json"), """
                    {"CVE_data_type": "CVE", "CVE_data_format": "MITRE", "CVE_data_version": "4.0", "CVE_Items": [
                      {"cve": {"CVE_data_meta": {"ID": "CVE-2021-44228"}}, "impact": {
                        "baseMetricV3": {"cvssV3": {"baseScore": 10.0}}, "baseMetricV2": {"cvssV2": {"baseScore": 9.3}}}},
                      {"cve": {"CVE_data_meta": {"ID": "CVE-2021-45046"}}, "impact": {
                        "baseMetricV3": {"cvssV3": {"baseScore": 9.0}}}},
                      {"cve": {"CVE_data_meta": {"ID": "CVE-2021-4422"}}}]}
                    """);
            final Path data = Files.createTempFile("tenable", ".txt");
            // formatted puts FQDN and IP into the first asset line; the second asset is a host the
            // console has no platform for.
            Files.writeString(data, """
                    keys ak-1 sk-1
                    asset a1 %s %s
                    asset a2 elsewhere.example.com 10.9.8.8
                    finding a1 CVE-2021-44228,CVE-2021-45046 Remote code execution in a logging library
                    finding a1 CVE-2021-99999 Not in the feed
                    finding a2 CVE-2021-44228 On another host
                    """.formatted(FQDN, IP));
            // Port 0 binds a free port, read later from TENABLE.getAddress().
            TENABLE = TenableStandIn.start(0, data);
        } catch (Exception e) {
            // Any setup failure fails class loading, so no test runs on a half-written feed.
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // A file: location of the directory holding the feed file.
        registry.add("obnonex.cve.database.location", () -> "file:" + NVD);
        registry.add("obnonex.integration.tenable.api.base_url", () -> "http://localhost:" + TENABLE.getAddress().getPort());
    }

    @AfterAll
    static void stopTenable() {
        // A delay of 0 stops the server without waiting for open exchanges.
        TENABLE.stop(0);
    }

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void createPlatform() {
        // Seeding happens only once per class, because later tests see the static platformId
        // already set.
        if (platformId != null) {
            return;
        }
        platformId = platform(FQDN);
        // RETURNING hands back the generated key, which queryForObject reads as the single result
        // column.
        final Integer policyId = insert("INSERT INTO policy (policy_id, name) VALUES (nextval('policy_policy_id_seq'), ?) RETURNING policy_id", "CVE policy");
        final Integer modId = insert("INSERT INTO armr_mod (mod_id, name, deleted, enabled, policy_id) VALUES (nextval('armr_mod_mod_id_seq'), ?, false, true, ?) RETURNING mod_id", "Patches", policyId);
        // The enabled rule names its CVE in lowercase while the report expects it under the
        // uppercase name, so rule names must match regardless of case.
        insert("INSERT INTO armr_rule (rule_id, name, model, mod_id, deleted, enabled) VALUES (nextval('armr_rule_rule_id_seq'), ?, 'patch', ?, false, true) RETURNING rule_id", "Patch cve-2021-44228", modId);
        // This rule is disabled, so its CVE counts as unpatched.
        insert("INSERT INTO armr_rule (rule_id, name, model, mod_id, deleted, enabled) VALUES (nextval('armr_rule_rule_id_seq'), ?, 'patch', ?, false, false) RETURNING rule_id", "Patch CVE-2021-45046", modId);
        final Integer applicationId = insert("INSERT INTO application (application_id, name, app_key_enabled, deleted, policy_id) VALUES (nextval('application_application_id_seq'), ?, false, false, ?) RETURNING application_id", "Shop", policyId);
        // Both instances sit on the one platform but only this one has an application, so a CVE
        // patched here and nowhere else comes out PARTIAL.
        instance("patched", applicationId);
        instance("unassigned", null);
    }

    private Integer platform(String fqdn) {
        return insert("INSERT INTO platform (platform_id, fqdn, ip_address) VALUES (nextval('platform_platform_id_seq'), ?, ?) RETURNING platform_id", fqdn, IP);
    }

    private void instance(String alias, Integer applicationId) {
        // Each instance gets its own container on the shared platform.
        final Integer containerId = insert("INSERT INTO container (container_id, platform_id) VALUES (nextval('container_container_id_seq'), ?) RETURNING container_id", platformId);
        insert("INSERT INTO instance (instance_id, container_id, application_id, alias_name, deleted) VALUES (nextval('instance_id_seq'), ?, ?, ?, false) RETURNING instance_id", containerId, applicationId, alias);
    }

    private Integer insert(String sql, Object... args) {
        // Arguments bind to the ? markers in order; a null application id is bound as SQL NULL.
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /**
     * With a null platform id this calls GET assets, otherwise it POSTs a report for that id; the
     * secret key is the same in both cases, and only the access key varies.
     */
    private ResultActions tenable(String accessKey, Integer reportPlatformId) throws Exception {
        return mockMvc.perform((reportPlatformId == null ? get("/api/integration/tenable/assets")
                : post("/api/integration/tenable").contentType(MediaType.APPLICATION_JSON).content("{\"platformId\":" + reportPlatformId + "}"))
                .header("Authorization", bearer(adminToken(mockMvc)))
                .header("tenable-access-key", accessKey).header("tenable-secret-key", "sk-1"));
    }

    @Test
    void cvePatchReportTellsPerCveWhichInstancesAnEnabledPatchRulePatches() throws Exception {
        mockMvc.perform(post("/api/integration/cve-patch-report").header("Authorization", bearer(adminToken(mockMvc)))
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"platformId\":" + platformId + ",\"cves\":[\"cve-2021-44228\",\"CVE-2021-45046\",\"CVE-2021-99999\",\"CVE-2021-4422\"]}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(3))
                .andExpect(jsonPath("$[0].cve.name").value("CVE-2021-44228"))
                .andExpect(jsonPath("$[0].cve.cvssV3.severity").value("CRITICAL"))
                .andExpect(jsonPath("$[0].status").value("PARTIAL"))
                .andExpect(jsonPath("$[0].instances[?(@.patched == true)].instanceName").value(contains("patched")))
                .andExpect(jsonPath("$[0].instances[?(@.patched == true)].modName").value(contains("Patches")))
                .andExpect(jsonPath("$[1].status").value("UNPATCHED"))
                .andExpect(jsonPath("$[2].cve.name").value("CVE-2021-4422"))
                .andExpect(jsonPath("$[2].status").value("UNPATCHED"));
    }

    @Test
    void aCvePatchReportWithoutCvesAnswers400() throws Exception {
        mockMvc.perform(post("/api/integration/cve-patch-report").header("Authorization", bearer(adminToken(mockMvc)))
                        .contentType(MediaType.APPLICATION_JSON).content("{\"platformId\":" + platformId + ",\"cves\":[]}"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void tenableAssetsAreTheConsolesPlatformsThatTenableKnows() throws Exception {
        tenable("ak-1", null).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].id").value(contains(platformId)));
    }

    @Test
    void tenableReportGivesThePatchStatusOfEachFindingsCves() throws Exception {
        tenable("ak-1", platformId).andExpect(status().isOk())
                .andExpect(jsonPath("$.platform.fqdn").value(FQDN))
                .andExpect(jsonPath("$.vulnerabilities.length()").value(2))
                .andExpect(jsonPath("$.vulnerabilities[0].cves[*].status").value(contains("PARTIAL", "UNPATCHED")))
                .andExpect(jsonPath("$.vulnerabilities[1].cves").value(empty()));
    }

    @Test
    void keysThatTenableRefusesAnEmptyKeyAndNoPlatformAnswer400() throws Exception {
        tenable("wrong", null).andExpect(status().isBadRequest());
        tenable("", null).andExpect(status().isBadRequest());
        mockMvc.perform(post("/api/integration/tenable").contentType(MediaType.APPLICATION_JSON).content("{}")
                        .header("Authorization", bearer(adminToken(mockMvc)))
                        .header("tenable-access-key", "ak-1").header("tenable-secret-key", "sk-1"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void aPlatformThatTenableDoesNotKnowAnswers404() throws Exception {
        tenable("ak-1", platform("unknown-" + System.nanoTime() + ".example.com")).andExpect(status().isNotFound());
    }
}
