/*
 * Covers the signed-in user's own endpoints under /api/users/me and the email-subscription
 * endpoint. These are password reset through an emailed token, forced replacement of a
 * non-compliant password at login, profile, theme and password changes, and unsubscribing from
 * alert emails. Users come from createUser and sign in through the Logins helpers. Tokens are read
 * from sent mail with mail() and linkToken(), so each read has to follow the call that sends the
 * mail. send() sets only the JSON content type: authenticated calls add their own header, and the
 * recovery and subscription calls go without one.
 */
package com.obnonex.managementconsole.domain.useraccount;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.email.EmailService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.login;
import static com.obnonex.managementconsole.Logins.token;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class OwnAccountTest extends ApiTestBase {

    /**
     * A password the policy accepts, shared by the tests; "weak" serves as the refused one.
     */
    private static final String PASSWORD = "Own-account-1";

    @Autowired
    private EmailService emailService;

    @Test
    void forgottenPasswordIsResetThroughTheEmailedLink() throws Exception {
        final UserAccount user = createUser("forgot", PASSWORD);

        // The address is sent upper-cased, so the lookup by email must ignore letter case.
        send(put("/api/users/me/forgotten-password"), "{\"email\":\"" + user.getEmail().toUpperCase() + "\"}")
                .andExpect(status().isNoContent());
        // The token is cut from the reset-password link in the mail sent by the request above.
        final String token = linkToken(mail(1), "reset-password");
        mockMvc.perform(get("/api/users/me/reset-password/verify/" + token)).andExpect(status().isNoContent());
        // A weak password is refused without spending the token, since the next request succeeds
        // with the same token.
        send(put("/api/users/me/reset-password"), "{\"token\":\"" + token + "\",\"password\":\"weak\"}")
                .andExpect(status().isBadRequest());
        send(put("/api/users/me/reset-password"), "{\"token\":\"" + token + "\",\"password\":\"Reset-pw-2\"}")
                .andExpect(status().isNoContent());

        login(mockMvc, user.getUsername(), "Reset-pw-2").andExpect(status().isOk());
        // Once the reset is done the token is gone: verifying it again gives TOKEN_UNKNOWN.
        mockMvc.perform(get("/api/users/me/reset-password/verify/" + token))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("TOKEN_UNKNOWN"));
    }

    @Test
    void nonCompliantPasswordMustBeReplacedAtLogin() throws Exception {
        // createUser stores "weak", so the login below meets a stored password that fails the
        // policy.
        final UserAccount user = createUser("weak", "weak");

        final String body = login(mockMvc, user.getUsername(), "weak")
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorCode").value("PASSWORD_INVALID"))
                .andReturn().getResponse().getContentAsString();
        // The greedy regex replaces the whole single-line body with the token group, e.g.
        // {"errorCode":"PASSWORD_INVALID","token":"abc"} gives abc. A body without a token would
        // come back unchanged.
        final String token = body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        mockMvc.perform(get("/api/users/me/invalid-password/verify/" + token)).andExpect(status().isNoContent());

        // Replacing the password also signs the user in: the body is used as the access token and
        // the session_refresh cookie is set.
        final String accessToken = send(put("/api/users/me/invalid-password"),
                        "{\"token\":\"" + token + "\",\"password\":\"Strong-pw-3\"}")
                .andExpect(status().isOk())
                .andExpect(cookie().exists("session_refresh"))
                .andReturn().getResponse().getContentAsString();
        mockMvc.perform(get("/api/users/me").header("Authorization", bearer(accessToken))).andExpect(status().isOk());
    }

    @Test
    void ownProfileThemeAndPasswordCanBeChanged() throws Exception {
        final UserAccount user = createUser("me", PASSWORD);
        final String auth = bearer(token(mockMvc, user.getUsername(), PASSWORD));

        // A malformed email fails the update with a field-error array even though firstName is
        // valid.
        send(put("/api/users/me").header("Authorization", auth), "{\"firstName\":\"Ada\",\"email\":\"not-an-address\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$[0].errorCode").value("FIELD_FORMAT"));
        // Only firstName is sent; the updated profile is returned.
        send(put("/api/users/me").header("Authorization", auth), "{\"firstName\":\"Ada\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.firstName").value("Ada"));
        send(put("/api/users/me/theme").header("Authorization", auth), "{\"theme\":\"DARK\"}")
                .andExpect(status().isNoContent());
        // The profile never exposes the password field.
        mockMvc.perform(get("/api/users/me").header("Authorization", auth))
                .andExpect(jsonPath("$.theme").value("DARK"))
                .andExpect(jsonPath("$.password").doesNotExist());

        // A wrong current password refuses the change with 400.
        send(put("/api/users/me/password").header("Authorization", auth),
                "{\"currentPassword\":\"Wrong-pw-1\",\"newPassword\":\"Changed-pw-4\"}")
                .andExpect(status().isBadRequest());
        send(put("/api/users/me/password").header("Authorization", auth),
                "{\"currentPassword\":\"" + PASSWORD + "\",\"newPassword\":\"Changed-pw-4\"}")
                .andExpect(status().isOk());
        login(mockMvc, user.getUsername(), "Changed-pw-4").andExpect(status().isOk());
    }

    @Test
    void unsubscribeLinkOfAnAlertEmailEndsTheSubscription() throws Exception {
        final UserAccount user = createUser("alert", PASSWORD);
        // Any severity serves here; the alert mail carries the unsubscribe link read below.
        emailService.sendEventAlertErrorEmail(ArmrSeverity.values()[0], "no rule file", List.of(user));
        final String token = linkToken(mail(1), "email-unsubscribe");

        send(put("/api/email-subscription"), "{\"token\":\"" + token + "\",\"subscribeRequest\":false}")
                .andExpect(status().isNoContent());
        // Reloads the user from the repository to check that the flag was stored, not only
        // reported.
        assertThat(userAccountRepository.findById(user.getId()).orElseThrow().isEventAlertEmailSubscription()).isFalse();
        // A login access token is not accepted as a subscription token and gives 401.
        send(put("/api/email-subscription"),
                "{\"token\":\"" + token(mockMvc, user.getUsername(), PASSWORD) + "\",\"subscribeRequest\":true}")
                .andExpect(status().isUnauthorized());
    }

    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
