/*
 * Embeddable composite key that pairs a user account id with a team id. Both fields take part in
 * equality and hashing, so two keys match only when both ids match.
 */
package com.obnonex.managementconsole.domain.useraccount;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;

@Embeddable
public class TeamRoleKey implements Serializable {

    @Column(name = "user_account_id")
    private int userAccountId;

    @Column(name = "teamId")
    private int teamId;

    /**
     * No-argument constructor for JPA.
     */
    public TeamRoleKey() {
    }

    public TeamRoleKey(
            final int userAccountId,
            final int teamId
    ) {
        this.userAccountId = userAccountId;
        this.teamId = teamId;
    }

    public int getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(final int userAccountId) {
        this.userAccountId = userAccountId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(final int teamId) {
        this.teamId = teamId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals a plain key.
        if (o == null || getClass() != o.getClass()) return false;

        final TeamRoleKey that = (TeamRoleKey) o;

        if (userAccountId != that.userAccountId) return false;
        return teamId == that.teamId;

    }

    @Override
    public int hashCode() {
        // For example, userAccountId 2 and teamId 5 give 31 * 2 + 5 = 67.
        int result = userAccountId;
        result = 31 * result + teamId;
        return result;
    }
}
