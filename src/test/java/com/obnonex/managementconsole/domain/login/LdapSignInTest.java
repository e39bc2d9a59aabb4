/*
 * Runs LDAP sign-in against an UnboundID in-memory directory that is started once for the class
 * and holds one domain entry and one inetOrgPerson user with a known password. Each test points
 * the application at that directory, either over the REST settings endpoint or through
 * SystemSettingService. It then creates a local account whose authentication type is LDAP and
 * whose DN names that entry, and logs in through the API. The directory is shared by all tests,
 * but the stored LDAP setting is deleted after each test so a server saved by one test does not
 * carry into the next.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.systemsetting.LdapServerSettings;
import com.obnonex.managementconsole.domain.systemsetting.LoginProtection;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingCode;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingRepository;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.AuthenticationType;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.login;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * LDAP users sign in by binding with their DN to a real in-memory directory.
 */
class LdapSignInTest extends ApiTestBase {

    private static final String LDAP = "/api/system-settings/ldap-server";
    /**
     * DN of the only user entry added to the directory; ldapUser stores it on the local account so
     * the login binds with it.
     */
    private static final String DN = "uid=ada,dc=example,dc=com";
    private static final String PASSWORD = "Directory-pw-1";

    /**
     * Shared by every test and assigned in startDirectory; url() reads its port, so it must be
     * listening before any test runs.
     */
    private static InMemoryDirectoryServer directory;

    @Autowired
    private SystemSettingRepository systemSettingRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private LdapService ldapService;

    @BeforeAll
    static void startDirectory() throws Exception {
        // The base DN given here must contain the entries added below, or the in-memory server
        // rejects them as outside its naming context.
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system choose a free port; url() reads the chosen one back through
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        // The base entry has to exist before the user entry, which is its child.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // userPassword holds PASSWORD, so a simple bind with DN and PASSWORD succeeds and a bind
        // with any other password fails.
        directory.add("dn: " + DN, "objectClass: inetOrgPerson", "uid: ada", "cn: Ada", "sn: Lovelace",
                "userPassword: " + PASSWORD);
        directory.startListening();
    }

    @AfterAll
    static void stopDirectory() {
        // Passing true also closes any connections still open to the directory.
        directory.shutDown(true);
    }

    @AfterEach
    void forgetLdapServer() {
        // Removes the stored LDAP setting so ui-config and login in the next test see no server
        // unless that test saves one.
        systemSettingRepository.deleteById(SystemSettingCode.LDAP_SERVER_SETTINGS);
    }

    private static String url() {
        return "ldap://localhost:" + directory.getListenPort();
    }

    private String ldapUser() {
        final UserAccount user = createUser("ldap", PASSWORD);
        user.setAuthenticationType(AuthenticationType.LDAP);
        user.setUserDn(DN);
        // The account's password is cleared after creation, so the successful logins below rely on
        // the directory bind rather than a stored password.
        user.setPassword(null);
        return userAccountRepository.save(user).getUsername();
    }

    @Test
    void savedServerIsTestedShownAndUsedAtOnce() throws Exception {
        final String auth = bearer(adminToken(mockMvc));
        // Before any server is saved, ui-config reports LDAP as off; the same call after the PUT
        // must report it on.
        mockMvc.perform(get("/api/system-settings/ui-config").header("Authorization", auth))
                .andExpect(jsonPath("$.isMultiTenantMode").value(false))
                .andExpect(jsonPath("$.isLdapEnabled").value(false))
                .andExpect(jsonPath("$.apiVersion").value("2"));

        // Nothing is expected to answer on port 1, so the connection test fails with 400 and
        // LDAP_CONFIGURATION, while the real directory URL passes.
        send(post(LDAP + "/test"), auth, "{\"url\":\"ldap://localhost:1\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("LDAP_CONFIGURATION"));
        send(post(LDAP + "/test"), auth, "{\"url\":\"" + url() + "\"}").andExpect(status().isOk());
        // PUT stores the URL; the GET, ui-config and login that follow check that it takes effect
        // immediately.
        send(put(LDAP), auth, "{\"url\":\"" + url() + "\"}").andExpect(status().isOk());

        mockMvc.perform(get(LDAP).header("Authorization", auth)).andExpect(jsonPath("$.url").value(url()));
        mockMvc.perform(get("/api/system-settings/ui-config").header("Authorization", auth))
                .andExpect(jsonPath("$.isLdapEnabled").value(true));
        login(mockMvc, ldapUser(), PASSWORD).andExpect(status().isOk());
    }

    @Test
    void wrongPasswordIsRefusedAndCountedByTheLockout() throws Exception {
        // Lockout is on with 2 as the failure limit, so the two wrong binds below lock the
        // account.
        changeSecuritySettings(settings -> settings.setLoginProtection(new LoginProtection(true, 2, 15)));
        systemSettingService.updateLdapSettings(new LdapServerSettings(url()));
        final String username = ldapUser();

        login(mockMvc, username, "Wrong-pw-1").andExpect(status().isUnauthorized());
        login(mockMvc, username, "Wrong-pw-1").andExpect(status().isUnauthorized());
        // The right password is still refused with ACCOUNT_LOCKED, showing that failed LDAP binds
        // feed the same lockout counter.
        login(mockMvc, username, PASSWORD)
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorCode").value("ACCOUNT_LOCKED"));
    }

    @Test
    void storedServerIsUsedAfterARestart() throws Exception {
        systemSettingService.updateLdapSettings(new LdapServerSettings(url()));
        // The stored setting names the real directory, but the active configuration is overwritten
        // with port 1, so stored and active servers differ and the first login fails.
        ldapService.configureLdapServer(new LdapServerSettings("ldap://localhost:1"));
        final String username = ldapUser();
        login(mockMvc, username, PASSWORD).andExpect(status().isUnauthorized());

        // Reloads the active server from the stored setting, after which the same credentials
        // succeed.
        systemSettingService.configureStoredLdapServer();
        login(mockMvc, username, PASSWORD).andExpect(status().isOk());
    }

    private ResultActions send(MockHttpServletRequestBuilder request, String auth, String json) throws Exception {
        return mockMvc.perform(request.header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
