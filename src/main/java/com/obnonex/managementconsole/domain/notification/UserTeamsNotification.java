/*
 * Notification payload that lists a user's team roles, each with its permissions.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.useraccount.TeamRoleWithPermissions;

import java.util.List;

public record UserTeamsNotification(List<TeamRoleWithPermissions> teamRoles) {
}
