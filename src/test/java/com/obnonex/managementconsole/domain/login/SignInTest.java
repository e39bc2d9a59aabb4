/*
 * Exercises database sign-in end to end through MockMvc. Login answers with the access token as
 * the raw response body and an HttpOnly session_refresh cookie limited to /api/auth/refresh; the
 * refresh endpoint trades that cookie for new access tokens until logout clears it. With MFA on,
 * login instead returns a token that only /api/auth/mfa accepts, together with a six-digit code
 * read from the sent mail. Repeated failures lock the account until an emailed link is used, and
 * the last test checks which endpoints need a user or an administrator. Each test creates its own
 * users and switches security settings through ApiTestBase.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.systemsetting.LoginProtection;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.ResultActions;

import static com.obnonex.managementconsole.Logins.ADMIN_PASSWORD;
import static com.obnonex.managementconsole.Logins.ADMIN_USERNAME;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.login;
import static com.obnonex.managementconsole.Logins.token;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class SignInTest extends ApiTestBase {

    private static final String PASSWORD = "Sign-in-1";

    @Test
    void loginGivesAccessTokenAndRefreshCookie() throws Exception {
        // The body of the login response is the bare access token, which is why its content is
        // passed straight to bearer.
        final MockHttpServletResponse response = login(mockMvc, ADMIN_USERNAME, ADMIN_PASSWORD)
                .andExpect(status().isOk())
                .andExpect(cookie().httpOnly("session_refresh", true))
                .andExpect(cookie().path("session_refresh", "/api/auth/refresh"))
                .andReturn().getResponse();

        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(response.getContentAsString())))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value(ADMIN_USERNAME));
        login(mockMvc, createUser("wrong", PASSWORD).getUsername(), "Not-the-1").andExpect(status().isUnauthorized());
        // No SAML providers are configured in these tests, so the public login options list them
        // as empty; no Authorization header is sent.
        mockMvc.perform(post("/api/auth/login/options"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.samlProviders").isEmpty());
    }

    @Test
    void mfaCodeFromTheEmailCompletesTheLogin() throws Exception {
        // With MFA on, a correct password yields an MFA token and no refresh cookie instead of a
        // usable session.
        changeSecuritySettings(settings -> settings.setMfaEnabled(true));
        final UserAccount user = createUser("mfa", PASSWORD);

        final String firstMfaToken = login(mockMvc, user.getUsername(), PASSWORD)
                .andExpect(status().isOk())
                .andExpect(cookie().doesNotExist("session_refresh"))
                .andReturn().getResponse().getContentAsString();
        // mail(1) is the first message sent in this test; the pattern only checks that a six-digit
        // code was mailed.
        assertThat(mail(1)).containsPattern("one-time password is \\d{6}");
        // The MFA token is refused as an access token, and a made-up code is refused by the MFA
        // endpoint.
        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(firstMfaToken)))
                .andExpect(status().isUnauthorized());
        mfa(firstMfaToken, "000000").andExpect(status().isUnauthorized());

        // A second login starts a new MFA round and mails a second message; only the code from
        // mail(2) is used with this token.
        final String mfaToken = token(mockMvc, user.getUsername(), PASSWORD);
        // (?s) lets .* cross line breaks, so the whole mail is replaced by the six digits captured
        // after the phrase.
        final String code = mail(2).replaceAll("(?s).*one-time password is (\\d{6}).*", "$1");
        final String accessToken = mfa(mfaToken, code)
                .andExpect(status().isOk())
                .andExpect(cookie().exists("session_refresh"))
                .andReturn().getResponse().getContentAsString();
        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(accessToken)))
                .andExpect(status().isOk());
    }

    private ResultActions mfa(String mfaToken, String code) throws Exception {
        return mockMvc.perform(post("/api/auth/mfa").header("Authorization", bearer(mfaToken))
                .contentType(MediaType.APPLICATION_JSON).content("{\"code\":\"" + code + "\"}"));
    }

    /**
     * Failures count whatever the letter case of the typed name.
     */
    @Test
    void lockoutAfterFailuresIsLiftedByTheEmailedLink() throws Exception {
        // Lockout is on with a limit of 3, so the three wrong tries below lock the account.
        changeSecuritySettings(settings -> settings.setLoginProtection(new LoginProtection(true, 3, 15)));
        final String username = createUser("lock", PASSWORD).getUsername();

        login(mockMvc, username, "Wrong-pw-1").andExpect(status().isUnauthorized());
        // The name is typed in upper case and then in mixed case (substring(4) keeps what follows
        // the four letters "lock" that the created name is expected to start with), yet all three
        // failures count against one account.
        login(mockMvc, username.toUpperCase(), "Wrong-pw-1").andExpect(status().isUnauthorized());
        login(mockMvc, "LOCK" + username.substring(4), "Wrong-pw-1").andExpect(status().isUnauthorized());
        // Once locked, even the right password is refused, here again typed in upper case.
        login(mockMvc, username.toUpperCase(), PASSWORD)
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorCode").value("ACCOUNT_LOCKED"));

        // Asking for an unlock mail needs no token, only the username, and answers 204.
        mockMvc.perform(put("/api/users/me/unlock").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"" + username + "\"}"))
                .andExpect(status().isNoContent());
        // linkToken extracts the token from the unlock-account link in the first mail.
        final String token = linkToken(mail(1), "unlock-account");
        mockMvc.perform(put("/api/users/me/unlock/" + token)).andExpect(status().isNoContent());
        login(mockMvc, username, PASSWORD).andExpect(status().isOk());
        // The token is spent by its first use, so a second use is TOKEN_UNKNOWN.
        mockMvc.perform(put("/api/users/me/unlock/" + token))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("TOKEN_UNKNOWN"));
    }

    @Test
    void refreshCookieGivesANewAccessTokenUntilLogout() throws Exception {
        final String username = createUser("refresh", PASSWORD).getUsername();
        final MockHttpServletResponse response = login(mockMvc, username, PASSWORD).andReturn().getResponse();
        final Cookie refresh = response.getCookie("session_refresh");

        // The refresh endpoint reads only the cookie and returns a new access token as the body.
        final String accessToken = mockMvc.perform(post("/api/auth/refresh").cookie(refresh))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        // An access token placed in the refresh cookie is refused, so the two token kinds cannot
        // stand in for each other.
        mockMvc.perform(post("/api/auth/refresh").cookie(new Cookie("session_refresh", accessToken)))
                .andExpect(status().isUnauthorized());
        // Logout expires the refresh cookie by sending it back with max age 0.
        mockMvc.perform(delete("/api/users/me/logout").header("Authorization", bearer(accessToken)))
                .andExpect(status().isOk())
                .andExpect(cookie().maxAge("session_refresh", 0));
    }

    @Test
    void guardedEndpointsNeedAUserAndActuatorNeedsAnAdministrator() throws Exception {
        // No Authorization header and a malformed bearer token both give 401.
        mockMvc.perform(get("/api/users/me")).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/api/users/me").header("Authorization", "Bearer not.a.token"))
                .andExpect(status().isUnauthorized());

        // Actuator uses HTTP Basic: the administrator gets 200, a plain user with the right
        // password gets 403, and a wrong password gets 401.
        mockMvc.perform(get("/actuator/info").with(httpBasic(ADMIN_USERNAME, ADMIN_PASSWORD)))
                .andExpect(status().isOk());
        final String username = createUser("actuator", PASSWORD).getUsername();
        mockMvc.perform(get("/actuator/info").with(httpBasic(username, PASSWORD))).andExpect(status().isForbidden());
        mockMvc.perform(get("/actuator/info").with(httpBasic(username, "Wrong-pw-1")))
                .andExpect(status().isUnauthorized());
    }
}
