/*
 * JPA entity for the team_role table whose primary key is the pair of account and team ids,
 * derived through @MapsId from its two many-to-one associations; the role is a separate, nullable
 * foreign key.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.team.Team;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.Table;

/**
 * Membership of a user account in a team, with the role the user has in that team. It is saved and
 * removed only through the user account's teamRoles.
 */
@Entity
@Table(name = "team_role")
public class TeamRole extends BaseEntity<TeamRoleKey> {

    private static final long serialVersionUID = -3521765502447140512L;

    @EmbeddedId
    @JsonIgnore
    private TeamRoleKey id = new TeamRoleKey();

    /**
     * Hidden from JSON because the account serializes its teamRoles, which would otherwise recurse
     * back into the account.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("userAccountId")
    @JoinColumn(name = "user_account_id")
    @JsonIgnore
    private UserAccount userAccount;

    @ManyToOne
    @MapsId("teamId")
    @JoinColumn(name = "team_id")
    private Team team;

    @ManyToOne
    @JoinColumn(name = "role_id")
    private UserRole role;

    public TeamRole() {
    }

    public TeamRole(UserAccount userAccount, Team team) {
        this.id = new TeamRoleKey(userAccount.getId(), team.getId());
        this.userAccount = userAccount;
        this.team = team;
    }

    @Override
    @JsonIgnore
    public TeamRoleKey getId() {
        return id;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public Team getTeam() {
        return team;
    }

    public UserRole getRole() {
        return role;
    }

    /**
     * A new membership has no role until this is called.
     */
    public void setRole(UserRole role) {
        this.role = role;
    }
}
