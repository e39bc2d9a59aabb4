/*
 * Exercises the system settings endpoints as an administrator: the mail server, the console
 * address used in mail links, event retention, SAML provisioning and security settings. send adds
 * the bearer token and a JSON body to a request. Mail checks use the inherited in-memory mail
 * server and mail helper. The retention and SAML tests read the current value first and write it
 * back at the end.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.obnonex.managementconsole.ApiTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.login;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class SystemSettingsTest extends ApiTestBase {

    private static final String SETTINGS = "/api/system-settings/";

    @Autowired
    private SystemSettingRepository systemSettingRepository;

    private String auth;

    @BeforeEach
    void signIn() throws Exception {
        auth = bearer(adminToken(mockMvc));
    }

    @Test
    void mailServerIsTestedSavedDisabledAndDeleted() throws Exception {
        // The stored mail server is expected to use the in-memory server's SMTP port, so test
        // mails land there.
        final int port = greenMail.getSmtp().getPort();
        mockMvc.perform(get(SETTINGS + "mail-server").header("Authorization", auth))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.port").value(port));

        // A test mail through the working port arrives, addressed to the administrator. Port 1 has
        // no listener, so that test answers 400 with MAIL_CONFIGURATION.
        send(post(SETTINGS + "mail-server/test"), mailServer("localhost", port)).andExpect(status().isOk());
        assertThat(mail(1)).contains("the mail server settings work");
        assertThat(greenMail.getReceivedMessages()[0].getAllRecipients()[0]).hasToString("admin@localhost");
        send(post(SETTINGS + "mail-server/test"), mailServer("localhost", 1))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("MAIL_CONFIGURATION"));

        // Disabling keeps the saved host and returns enabled false. Deleting removes the host,
        // while the read still answers with enabled false.
        send(put(SETTINGS + "mail-server"), mailServer("smtp.example", 587))
                .andExpect(status().isOk());
        mockMvc.perform(put(SETTINGS + "mail-server/disabled").header("Authorization", auth))
                .andExpect(jsonPath("$.host").value("smtp.example"))
                .andExpect(jsonPath("$.enabled").value(false));
        mockMvc.perform(delete(SETTINGS + "mail-server").header("Authorization", auth))
                .andExpect(status().isNoContent());
        mockMvc.perform(get(SETTINGS + "mail-server").header("Authorization", auth))
                .andExpect(jsonPath("$.host").doesNotExist())
                .andExpect(jsonPath("$.enabled").value(false));
    }

    /**
     * Builds the JSON by string concatenation, so the host must not contain a quote.
     */
    private static String mailServer(String host, int port) {
        return "{\"host\":\"" + host + "\",\"port\":" + port
                + ",\"fromName\":\"Console\",\"fromAddress\":\"console@localhost\",\"enabled\":true}";
    }

    @Test
    void emailLinksUseTheMcAddress() throws Exception {
        // Without the agent host and port the address is refused, and with all four fields it is
        // stored. A forgotten-password mail then links to the UI host and port.
        send(put(SETTINGS + "mc-address"), "{\"lbUiHost\":\"console.example\",\"lbUiPort\":8443}")
                .andExpect(status().isBadRequest());
        send(put(SETTINGS + "mc-address"),
                "{\"lbUiHost\":\"console.example\",\"lbUiPort\":8443,\"lbAgentHost\":\"agents.example\",\"lbAgentPort\":8444}")
                .andExpect(status().isOk());
        mockMvc.perform(get(SETTINGS + "mc-address").header("Authorization", auth))
                .andExpect(jsonPath("$.lbAgentHost").value("agents.example"));

        send(put("/api/users/me/forgotten-password"), "{\"email\":\"" + createUser("link", "Link-pw-1").getEmail() + "\"}")
                .andExpect(status().isNoContent());
        assertThat(mail(1)).contains("http://console.example:8443/reset-password/");
    }

    @Test
    void eventRetentionIsStoredAsTheNumberThePurgeReads() throws Exception {
        // The retention is stored as text. -1 is refused, 7 is stored as the string 7, and the
        // earlier value is sent back at the end.
        final String before = systemSettingRepository.findById(SystemSettingCode.PURGE_INTERVAL_DAYS).orElseThrow().getValue();
        send(put(SETTINGS + "event-settings"), "{\"purgeIntervalDays\":-1}").andExpect(status().isBadRequest());
        send(put(SETTINGS + "event-settings"), "{\"purgeIntervalDays\":7}").andExpect(status().isOk());
        mockMvc.perform(get(SETTINGS + "event-settings").header("Authorization", auth))
                .andExpect(jsonPath("$.purgeIntervalDays").value(7));
        assertThat(systemSettingRepository.findById(SystemSettingCode.PURGE_INTERVAL_DAYS).orElseThrow().getValue()).isEqualTo("7");
        send(put(SETTINGS + "event-settings"), "{\"purgeIntervalDays\":" + before + "}").andExpect(status().isOk());
    }

    @Test
    void samlSettingsNeedADefaultRoleWhenUsersAreCreated() throws Exception {
        // The raw current settings are kept and sent back unchanged at the end.
        final String before = mockMvc.perform(get(SETTINGS + "saml").header("Authorization", auth))
                .andReturn().getResponse().getContentAsString();
        // Creating users on SAML sign-in needs a defaultRoleId, so the first update is refused.
        // roleMappings maps a group name to a role name.
        send(put(SETTINGS + "saml"), "{\"userProvisioningMode\":\"USERS_CREATED\"}").andExpect(status().isBadRequest());
        send(put(SETTINGS + "saml"),
                "{\"userProvisioningMode\":\"USERS_CREATED\",\"defaultRoleId\":2,\"roleMappings\":{\"admins\":\"Administrator\"}}")
                .andExpect(status().isOk());
        mockMvc.perform(get(SETTINGS + "saml").header("Authorization", auth))
                .andExpect(jsonPath("$.defaultRoleId").value(2))
                .andExpect(jsonPath("$.roleMappings.admins").value("Administrator"));
        send(put(SETTINGS + "saml"), before).andExpect(status().isOk());
    }

    @Test
    void securitySettingsTakeEffectAtTheNextSignIn() throws Exception {
        // The settings are edited as text with replace, so each change works only if the JSON
        // holds that exact fragment, such as minPasswordLength 8 and maxAttempts 5. A length of 7,
        // a null attempt count, or null enabled flags are each refused.
        final String settings = mockMvc.perform(get(SETTINGS + "security").header("Authorization", auth))
                .andExpect(jsonPath("$.loginProtection.enabled").value(true))
                .andExpect(jsonPath("$.mfaEnabled").value(false))
                .andReturn().getResponse().getContentAsString();
        send(put(SETTINGS + "security"), settings.replace("\"minPasswordLength\":8", "\"minPasswordLength\":7"))
                .andExpect(status().isBadRequest());
        send(put(SETTINGS + "security"), settings.replace("\"maxAttempts\":5", "\"maxAttempts\":null"))
                .andExpect(status().isBadRequest());
        send(put(SETTINGS + "security"), settings.replace("\"enabled\":true", "\"enabled\":null"))
                .andExpect(status().isBadRequest());

        // With MFA on, a new user's sign-in still answers 200 but sets no session_refresh cookie,
        // and a mail with a one-time password is sent.
        send(put(SETTINGS + "security"), settings.replace("\"mfaEnabled\":false", "\"mfaEnabled\":true"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.mfaEnabled").value(true));
        login(mockMvc, createUser("security", "Security-pw-1").getUsername(), "Security-pw-1")
                .andExpect(status().isOk())
                .andExpect(cookie().doesNotExist("session_refresh"));
        assertThat(mail(1)).contains("one-time password is");
    }

    /**
     * Adds the administrator token and the JSON body with its content type to any request.
     */
    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mockMvc.perform(request.header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
