/*
 * Lists the rights a role can grant, each paired with the resource:action text that serves as its
 * authority.
 */
package com.obnonex.managementconsole.domain.useraccount;

/**
 * Rights a role grants; the code is the Spring Security authority of the right.
 */
public enum Permission {
    /**
     * The only actions are view, create, edit and delete; several resources, such as events and
     * teams, have view alone.
     */
    ACTUATORS_VIEW("actuators:view"),
    AGENTS_VIEW("agents:view"),
    AGENTS_EDIT("agents:edit"),
    AGENTS_DELETE("agents:delete"),
    AGENTS_CREDENTIALS_VIEW("agents-credentials:view"),
    AGENTS_CREDENTIALS_CREATE("agents-credentials:create"),
    AGENTS_CREDENTIALS_EDIT("agents-credentials:edit"),
    AGENTS_CREDENTIALS_DELETE("agents-credentials:delete"),
    APPLICATIONS_VIEW("applications:view"),
    APPLICATIONS_CREATE("applications:create"),
    APPLICATIONS_EDIT("applications:edit"),
    APPLICATIONS_DELETE("applications:delete"),
    EVENTS_VIEW("events:view"),
    POLICIES_VIEW("policies:view"),
    POLICIES_CREATE("policies:create"),
    POLICIES_EDIT("policies:edit"),
    POLICIES_DELETE("policies:delete"),
    SETTINGS_WEBHOOKS_VIEW("settings-webhooks:view"),
    TEAMS_VIEW("teams:view"),
    USERS_VIEW("users:view");

    /**
     * Differs from name(): AGENTS_CREDENTIALS_VIEW has the code agents-credentials:view, so
     * changing a code changes the authority the right grants.
     */
    private final String code;

    Permission(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
