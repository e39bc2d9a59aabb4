/*
 * Describes one change to a team's membership: users added, user ids removed, or one user's role
 * updated. NON_NULL leaves null components out of the JSON, and each convenience constructor sets
 * only one change, so the output holds the team plus that single change.
 */
package com.obnonex.managementconsole.domain.notification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.useraccount.TeamRoleWithPermissions;

import java.util.List;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
public record TeamUsersUpdatedNotification(Team team, List<TeamRoleWithPermissions> usersAdded,
                                           Set<Integer> usersRemoved, TeamRoleWithPermissions userUpdated) {

    public TeamUsersUpdatedNotification(Team team, List<TeamRoleWithPermissions> usersAdded) {
        this(team, usersAdded, null, null);
    }

    public TeamUsersUpdatedNotification(Team team, Set<Integer> usersRemoved) {
        this(team, null, usersRemoved, null);
    }

    public TeamUsersUpdatedNotification(Team team, TeamRoleWithPermissions userUpdated) {
        this(team, null, null, userUpdated);
    }
}
