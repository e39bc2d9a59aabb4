/*
 * Exercises user administration endpoints as an administrator: creating database and LDAP users,
 * field validation and duplicate checks, field-by-field updates, letter-case renames and deletion,
 * checked against HTTP status, JSON error codes, stored notifications and whether the user can
 * then sign in. A fresh admin header is stored in auth before each test. The create() helpers
 * build a body with username, email <name>@example.com and USER_ROLE, and splice in the
 * authentication fields. Usernames carry a System.nanoTime() suffix so runs sharing the database
 * do not collide.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.domain.notification.NotificationRepository;
import com.obnonex.managementconsole.domain.notification.NotificationType;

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
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class UserAdminTest extends ApiTestBase {

    private static final String PASSWORD = "New-user-pw-1";
    /**
     * Role id sent on every create and read back as role.id.
     */
    private static final int USER_ROLE = 2;

    @Autowired
    private NotificationRepository notificationRepository;

    private String auth;

    @BeforeEach
    void signInAsAdministrator() throws Exception {
        auth = bearer(adminToken(mockMvc));
    }

    @Test
    void createdDatabaseUserIsListedAndSignsIn() throws Exception {
        final String name = "ada" + System.nanoTime();
        final int id = create(name, "\"authenticationType\":\"DATABASE\",\"password\":\"" + PASSWORD + "\"");

        mockMvc.perform(get("/api/users").header("Authorization", auth)).andExpect(jsonPath("$[*].username", hasItem(name)));
        mockMvc.perform(get("/api/users/" + id).header("Authorization", auth))
                .andExpect(jsonPath("$.email").value(name + "@example.com"))
                .andExpect(jsonPath("$.role.id").value(USER_ROLE))
                .andExpect(jsonPath("$.password").doesNotExist());
        assertThat(notified(NotificationType.USER_CREATED, id)).isTrue();
        login(mockMvc, name, PASSWORD).andExpect(status().isOk());
    }

    @Test
    void creationChecksMandatoryFieldsPasswordAndDuplicates() throws Exception {
        final String name = "bob" + System.nanoTime();
        // Without email and roleId the field errors include MANDATORY_FIELD.
        call(post("/api/users"), "{\"username\":\"" + name + "\",\"authenticationType\":\"DATABASE\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$[*].errorCode", hasItem("MANDATORY_FIELD")));
        // The refusals come before the one successful LDAP create. Had any of them stored a user,
        // that last create would fail as a duplicate, so the order also shows refusals store
        // nothing. A DATABASE user needs a compliant password, and an LDAP user needs a userDn.
        create(name, "\"authenticationType\":\"DATABASE\"", status().isBadRequest());
        create(name, "\"authenticationType\":\"DATABASE\",\"password\":\"weak\"", status().isBadRequest());
        create(name, "\"authenticationType\":\"LDAP\"", status().isBadRequest());
        create(name, "\"authenticationType\":\"LDAP\",\"userDn\":\"uid=" + name + ",dc=example\"");

        // Same username upper-cased with a different email: USERNAME_EXISTS shows username
        // uniqueness ignores letter case.
        call(post("/api/users"), "{\"username\":\"" + name.toUpperCase() + "\",\"email\":\"x" + name
                + "@example.com\",\"roleId\":2,\"authenticationType\":\"LDAP\",\"userDn\":\"uid=x\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("USERNAME_EXISTS"));
    }

    @Test
    void userIsUpdatedFieldByField() throws Exception {
        final String name = "eve" + System.nanoTime();
        final int id = create(name, "\"authenticationType\":\"DATABASE\",\"password\":\"" + PASSWORD + "\"");

        // Only the listed fields change; the username check below shows the others are kept.
        // Disabling is undone before the login check.
        call(put("/api/users/" + id), "{\"lastName\":\"Lovelace\",\"password\":\"Changed-pw-2\",\"enabled\":false}")
                .andExpect(status().isNoContent());
        mockMvc.perform(get("/api/users/" + id).header("Authorization", auth))
                .andExpect(jsonPath("$.lastName").value("Lovelace"))
                .andExpect(jsonPath("$.username").value(name))
                .andExpect(jsonPath("$.enabled").value(false));
        assertThat(notified(NotificationType.USER_UPDATED, id)).isTrue();
        // Status is not asserted; the successful login after it shows the account is enabled again
        // and the admin-set password took effect.
        call(put("/api/users/" + id), "{\"enabled\":true}");
        login(mockMvc, name, "Changed-pw-2").andExpect(status().isOk());
        call(put("/api/users/" + id), "{\"email\":\"no-address\"}")
                .andExpect(jsonPath("$[0].errorCode").value("FIELD_FORMAT"));
    }

    @Test
    void renameInOtherLetterCaseIsNoDuplicateButAnotherUsersNameIs() throws Exception {
        final String name = "kim" + System.nanoTime();
        final int id = create(name, "\"authenticationType\":\"DATABASE\",\"password\":\"" + PASSWORD + "\"");
        final String other = createUser("other", PASSWORD).getUsername();

        // Changing only the letter case of one's own username and email is no conflict, and the
        // stored username takes the new case.
        call(put("/api/users/" + id), "{\"username\":\"" + name.toUpperCase() + "\",\"email\":\""
                + (name + "@example.com").toUpperCase() + "\"}")
                .andExpect(status().isNoContent());
        mockMvc.perform(get("/api/users/" + id).header("Authorization", auth))
                .andExpect(jsonPath("$.username").value(name.toUpperCase()));
        call(put("/api/users/" + id), "{\"username\":\"" + other.toUpperCase() + "\"}")
                .andExpect(jsonPath("$.errorCode").value("USERNAME_EXISTS"));
        // This needs createUser to have given that user the address <username>@example.com; its
        // upper-cased form must still collide.
        call(put("/api/users/" + id), "{\"email\":\"" + other.toUpperCase() + "@example.com\"}")
                .andExpect(jsonPath("$.errorCode").value("EMAIL_EXISTS"));
    }

    @Test
    void deletedUserIsGoneAndCannotSignIn() throws Exception {
        final String name = "del" + System.nanoTime();
        final int id = create(name, "\"authenticationType\":\"DATABASE\",\"password\":\"" + PASSWORD + "\"");

        call(delete("/api/users/" + id), "").andExpect(status().isNoContent());

        mockMvc.perform(get("/api/users").header("Authorization", auth)).andExpect(jsonPath("$[*].id", not(hasItem(id))));
        mockMvc.perform(get("/api/users/" + id).header("Authorization", auth)).andExpect(status().isNotFound());
        assertThat(notified(NotificationType.USER_DELETED, id)).isTrue();
        // The deleted user's password no longer signs in.
        login(mockMvc, name, PASSWORD).andExpect(status().isUnauthorized());
    }

    /**
     * Requires 201 and takes the id by deleting every non-digit from the body, e.g. {"id":7} gives
     * 7. The body must hold no digits but the id's, or the nanoTime digits of an echoed name would
     * merge in.
     */
    private int create(String name, String fields) throws Exception {
        final String body = create(name, fields, status().isCreated()).andReturn().getResponse().getContentAsString();
        return Integer.parseInt(body.replaceAll("\\D", ""));
    }

    /**
     * fields is spliced in raw after a comma, so it must be one or more JSON members with no
     * braces and no leading comma. The caller's matcher is applied to the response.
     */
    private ResultActions create(String name, String fields, org.springframework.test.web.servlet.ResultMatcher expected)
            throws Exception {
        return call(post("/api/users"), "{\"username\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"roleId\":"
                + USER_ROLE + "," + fields + "}").andExpect(expected);
    }

    private ResultActions call(MockHttpServletRequestBuilder request, String json) throws Exception {
        // Adds the admin header and the JSON content type; deletes pass an empty body.
        return mockMvc.perform(request.header("Authorization", auth).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private boolean notified(NotificationType type, int reference) {
        // Counts notifications with a JPA Criteria predicate matching both type and reference. It
        // is true on one or more.
        return notificationRepository.count((root, query, builder) -> builder.and(
                builder.equal(root.get("type"), type), builder.equal(root.get("reference"), reference))) > 0;
    }
}
