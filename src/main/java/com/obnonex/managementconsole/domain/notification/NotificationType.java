/*
 * Catalogues the kinds of notification the console can raise, pairing each with the Permission a
 * user needs to see it and a flag saying whether it is scoped by team. Constants that give only a
 * permission go through the one-argument constructor and get teamAware false, while the rest state
 * the flag explicitly. Callers read both values through the two getters, and nothing in this enum
 * enforces them.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.useraccount.Permission;

public enum NotificationType {
    APPLICATION_CREATED(Permission.APPLICATIONS_VIEW, true),
    APPLICATION_UPDATED(Permission.APPLICATIONS_VIEW, true),
    APPLICATION_DELETED(Permission.APPLICATIONS_VIEW, true),
    APPLICATION_KEY_UPDATED(Permission.APPLICATIONS_VIEW, true),
    ARMR_MOD_ENABLED(Permission.POLICIES_VIEW, true),
    ARMR_MOD_CREATED(Permission.POLICIES_VIEW, true),
    ARMR_MODS_CREATED(Permission.POLICIES_VIEW, true),
    ARMR_MOD_DISABLED(Permission.POLICIES_VIEW, true),
    ARMR_MOD_UPDATED(Permission.POLICIES_VIEW, true),
    ARMR_MOD_DELETED(Permission.POLICIES_VIEW, true),
    ARMR_RULE_CREATED(Permission.POLICIES_VIEW, true),
    ARMR_RULE_DELETED(Permission.POLICIES_VIEW, true),
    ARMR_RULE_UPDATED(Permission.POLICIES_VIEW, true),
    ARMR_RULES_ENABLED(Permission.POLICIES_VIEW, true),
    ARMR_RULES_DISABLED(Permission.POLICIES_VIEW, true),
    INSTANCE_ASSIGNED(Permission.AGENTS_VIEW, true),
    INSTANCE_AUTO_ASSIGNED(Permission.AGENTS_VIEW, true),
    /**
     * From here the one-argument constructor applies, so these instance events are not team-aware
     * even though the instance types just above are.
     */
    INSTANCE_REGISTERED(Permission.AGENTS_VIEW),
    INSTANCE_UNASSIGNED(Permission.AGENTS_VIEW),
    INSTANCE_DELETED(Permission.AGENTS_VIEW),
    INSTANCE_UNDELETED(Permission.AGENTS_VIEW),
    INSTANCES_DELETED(Permission.AGENTS_VIEW),
    INSTANCE_ALIAS_UPDATED(Permission.AGENTS_VIEW, true),
    INSTANCE_DISCOVERY_UPDATED(Permission.AGENTS_VIEW),
    POLICY_APPLIED(Permission.POLICIES_VIEW, true),
    POLICY_CREATED(Permission.POLICIES_VIEW, true),
    POLICY_DELETED(Permission.POLICIES_VIEW, true),
    POLICY_DETACHED(Permission.POLICIES_VIEW, true),
    POLICY_UPDATED(Permission.POLICIES_VIEW, true),
    USER_CREATED(Permission.USERS_VIEW),
    USER_UPDATED(Permission.USERS_VIEW),
    USER_DELETED(Permission.USERS_VIEW),
    /**
     * A null permission is stored as is, so getPermission returns null for this constant and for
     * every other constant built with null, and callers must handle that case.
     */
    USER_TEAMS_UPDATED(null),
    WEBHOOK_CREATED(Permission.SETTINGS_WEBHOOKS_VIEW),
    WEBHOOK_UPDATED(Permission.SETTINGS_WEBHOOKS_VIEW),
    WEBHOOK_ENABLED(Permission.SETTINGS_WEBHOOKS_VIEW),
    WEBHOOK_DISABLED(Permission.SETTINGS_WEBHOOKS_VIEW),
    EVENT_ALERT(Permission.EVENTS_VIEW, true),
    ACCESS_KEY_CREATED(Permission.AGENTS_CREDENTIALS_VIEW),
    ACCESS_KEY_ENABLED(Permission.AGENTS_CREDENTIALS_VIEW),
    ACCESS_KEY_DISABLED(Permission.AGENTS_CREDENTIALS_VIEW),
    ACCESS_KEY_UPDATED(Permission.AGENTS_CREDENTIALS_VIEW),
    ACCESS_KEY_DELETED(Permission.AGENTS_CREDENTIALS_VIEW),
    DISCOVERY_ENABLED(null),
    DISCOVERY_DISABLED(null),
    DISCOVERY_APPLICATIONS_ENABLED(null),
    DISCOVERY_APPLICATIONS_DISABLED(null),
    TEAM_CREATED(Permission.TEAMS_VIEW),
    /**
     * TEAM_UPDATED is the only team constant marked team-aware; the other team types use the
     * one-argument form and get false.
     */
    TEAM_UPDATED(Permission.TEAMS_VIEW, true),
    TEAM_DELETED(Permission.TEAMS_VIEW),
    TEAM_USERS_UPDATED(Permission.TEAMS_VIEW),
    TEAM_USERS_ADDED(Permission.TEAMS_VIEW),
    TEAM_USERS_REMOVED(Permission.TEAMS_VIEW),
    EVENT_CHAIN_NEW(null),
    EVENT_CHAIN_ONGOING(null),
    EVENT_CHAIN_COMPLETE(null),
    SECURITY_EVENT(null),
    INSTANCE_ACKNOWLEDGED(null),
    INSTANCE_STATUS_UPDATED(null),
    PATCH_CREATED(null),
    PATCHES_UPDATED(null),
    PATCH_APPLICATION_UPDATED(null),
    PATCH_LOADED(null),
    PATCH_ATTACHED(null),
    PATCH_DETACHED(null),
    PATCH_DELETED(null),
    ARMR_RULES_CREATED(null),
    ARMR_RULES_UPDATED(null),
    ARMR_RULES_DELETED(null),
    RULE_CREATED(null),
    RULE_UPDATED(null),
    RULE_DELETED(null),
    ;

    /**
     * Permission tied to this type; it may be null, as the constants above show.
     */
    private final Permission permission;
    /**
     * True when the type is scoped by team; the one-argument constructor sets it to false.
     */
    private final boolean teamAware;

    /**
     * Used by constants that leave out the flag, with the same effect as passing false to the
     * two-argument form.
     */
    NotificationType(Permission permission) {
        this.permission = permission;
        this.teamAware = false;
    }

    NotificationType(Permission permission, boolean teamAware) {
        this.permission = permission;
        this.teamAware = teamAware;
    }

    public Permission getPermission() {
        return permission;
    }

    public boolean isTeamAware() {
        return teamAware;
    }
}
