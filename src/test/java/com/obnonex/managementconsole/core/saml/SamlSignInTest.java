/*
 * Tests SAML sign-in end to end. A local identity provider object signs responses with the key
 * whose certificate the standin registration trusts, and each test posts such a response to the
 * assertion consumer endpoint as a browser would. On success the tests expect a redirect carrying
 * an access token plus an HttpOnly refresh cookie, and, when provisioning creates users, new
 * accounts with mapped or default roles. Other tests expect error redirects for unknown, disabled,
 * non-SAML and mis-addressed cases. Provisioning is reset to preconfigured users after every test.
 */
package com.obnonex.managementconsole.core.saml;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.systemsetting.SamlSettings;
import com.obnonex.managementconsole.domain.systemsetting.SamlUserProvisioningMode;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.AuthenticationType;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.ResultActions;

import samlidp.SamlIdentityProvider;

import static com.obnonex.managementconsole.Logins.ADMIN_USERNAME;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Sign-in through the identity provider stand-in (stubs/saml-idp), registered as "standin".
 */
@TestPropertySource(properties = {
        "spring.security.saml2.relyingparty.registration.standin.assertingparty.entity-id=http://localhost:8092/idp",
        "spring.security.saml2.relyingparty.registration.standin.assertingparty.singlesignon.url=http://localhost:8092/sso",
        "spring.security.saml2.relyingparty.registration.standin.assertingparty.singlesignon.sign-request=false",
        "spring.security.saml2.relyingparty.registration.standin.assertingparty.verification.credentials[0]"
                + ".certificate-location=file:stubs/saml-idp/idp.crt"})
class SamlSignInTest extends ApiTestBase {

    private static final String ACS = "http://localhost/login/saml2/sso/standin";
    // The audience each response is restricted to; any other value is refused in
    // responseNotMeantForThisConsoleIsRefused.
    private static final String AUDIENCE = "http://localhost/saml2/service-provider-metadata/standin";

    private static SamlIdentityProvider idp;

    @Autowired
    private SystemSettingService systemSettingService;

    @BeforeAll
    static void startIdentityProvider() throws Exception {
        // Key and certificate are read relative to the working directory. idp.crt is the same file
        // the property source sets as the verification credential, so the signatures check out.
        idp = new SamlIdentityProvider("http://localhost:8092/idp", Path.of("stubs/saml-idp/idp.key"),
                Path.of("stubs/saml-idp/idp.crt"));
    }

    @AfterEach
    void usersPreconfigured() {
        // Otherwise a test that switches to USERS_CREATED would leave that mode in place for the
        // next test.
        systemSettingService.updateSamlSettings(new SamlSettings(SamlUserProvisioningMode.USERS_PRECONFIGURED));
    }

    @Test
    void preconfiguredUserSignsInWithTokenAndRefreshCookie() throws Exception {
        final String username = samlUser(true).getUsername();

        // Expects 302 Found, with the refresh token in an HttpOnly cookie that page scripts cannot
        // read.
        final String location = signIn(username, Map.of())
                .andExpect(status().isFound())
                .andExpect(cookie().httpOnly("session_refresh", true))
                .andReturn().getResponse().getRedirectedUrl();

        // The access token travels in the URL fragment after /#token=. The rest of the URL is used
        // as the bearer token, which proves it is valid for this user.
        assertThat(location).startsWith("/#token=");
        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(location.substring("/#token=".length()))))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value(username));
    }

    @Test
    void newUserIsCreatedWithMappedOrDefaultRole() throws Exception {
        final SamlSettings settings = new SamlSettings(SamlUserProvisioningMode.USERS_CREATED);
        // Applies to users whose response carries no mapped group; the second sign-in below checks
        // the role it gives.
        settings.setDefaultRoleId(2);
        settings.setRoleMappings(Map.of("console-admins", "administrator"));
        systemSettingService.updateSamlSettings(settings);
        final String admin = "saml-admin" + System.nanoTime();
        final String user = "saml-user" + System.nanoTime();

        // The admin response carries the mapped group plus email and lastName attributes, and the
        // checks below confirm they were copied into the new account. The plain user sends no
        // attributes at all.
        signIn(admin, Map.of("group", "console-admins", "email", admin + "@example.com", "lastName", "Hopper"))
                .andExpect(cookie().exists("session_refresh"));
        signIn(user, Map.of()).andExpect(cookie().exists("session_refresh"));

        final UserAccount created = userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(admin).orElseThrow();
        assertThat(created.getAuthenticationType()).isEqualTo(AuthenticationType.SAML);
        assertThat(created.getRole().getName()).isEqualTo("Administrator");
        assertThat(created.getEmail()).isEqualTo(admin + "@example.com");
        assertThat(created.getLastName()).isEqualTo("Hopper");
        assertThat(userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(user).orElseThrow().getRole().getName())
                .isEqualTo("User");
    }

    @Test
    void unknownUserIsRefusedWhenUsersArePreconfigured() throws Exception {
        final String username = "saml-nobody" + System.nanoTime();

        // In preconfigured mode an unknown name is refused with a redirect: no refresh cookie is
        // set and no account is created.
        signIn(username, Map.of())
                .andExpect(redirectedUrl("/error/saml/user-not-found"))
                .andExpect(cookie().doesNotExist("session_refresh"));
        assertThat(userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(username)).isEmpty();
    }

    @Test
    void disabledUserIsRefused() throws Exception {
        signIn(samlUser(false).getUsername(), Map.of())
                .andExpect(redirectedUrl("/error/saml/user-disabled"))
                .andExpect(cookie().doesNotExist("session_refresh"));
    }

    @Test
    void accountOfAnotherSignInIsRefused() throws Exception {
        // The seeded administrator account exists but was not made by samlUser, and a SAML
        // response naming it is refused with user-invalid.
        signIn(ADMIN_USERNAME, Map.of()).andExpect(redirectedUrl("/error/saml/user-invalid"));
    }

    @Test
    void responseNotMeantForThisConsoleIsRefused() throws Exception {
        final String username = samlUser(true).getUsername();
        // Decoded to XML so its Destination can be changed after signing.
        final String xml = new String(Base64.getDecoder().decode(idp.signedResponse(username, Map.of(), ACS, AUDIENCE)),
                StandardCharsets.UTF_8);
        final String otherDestination = xml.replace("Destination=\"" + ACS + "\"", "Destination=\"" + ACS + "-other\"");
        // Proves the replacement took place, so the refusal below is not for an unchanged
        // response.
        assertThat(otherDestination).isNotEqualTo(xml);

        mockMvc.perform(post("/login/saml2/sso/standin").param("SAMLResponse",
                        Base64.getEncoder().encodeToString(otherDestination.getBytes(StandardCharsets.UTF_8))))
                .andExpect(redirectedUrl("/error/saml/auth-failed"));
        // A correctly signed response whose audience names another console is refused as well.
        mockMvc.perform(post("/login/saml2/sso/standin").param("SAMLResponse",
                        idp.signedResponse(username, Map.of(), ACS, "http://localhost/another-console")))
                .andExpect(redirectedUrl("/error/saml/auth-failed"));
    }

    @Test
    void loginOptionsListTheProviderWhichSignInSendsTo() throws Exception {
        mockMvc.perform(post("/api/auth/login/options"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.samlProviders[0]").value("standin"));
        // Signing in with the listed provider redirects to the configured single sign-on URL, with
        // an unsigned SAMLRequest in the query.
        mockMvc.perform(get("/saml2/authenticate/standin"))
                .andExpect(status().isFound())
                .andExpect(header().string("Location", org.hamcrest.Matchers.startsWith("http://localhost:8092/sso?SAMLRequest=")));
    }

    private ResultActions signIn(String username, Map<String, String> attributes) throws Exception {
        // Each call signs a new response for the given name and attributes, addressed to ACS and
        // restricted to AUDIENCE, and posts it as the SAMLResponse form field.
        return mockMvc.perform(post("/login/saml2/sso/standin").param("SAMLResponse",
                idp.signedResponse(username, attributes, ACS, AUDIENCE)));
    }

    private UserAccount samlUser(boolean enabled) {
        // createUser stores a database user; it is switched to SAML and saved again, so its
        // password is never used.
        final UserAccount user = createUser("saml", "Not-used-1");
        user.setAuthenticationType(AuthenticationType.SAML);
        user.setEnabled(enabled);
        return userAccountRepository.save(user);
    }
}
