/*
 * Maps a row of team, whose key comes from the sequence team_team_id_seq. The four collections are
 * owned by the other side through its own team field. Of them, only teamRoles cascade removal.
 * Both timestamps start at construction time; creationDate has no setter, and lastUpdated changes
 * only through its setter.
 */
package com.obnonex.managementconsole.domain.team;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.accesskey.AccessKey;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.useraccount.TeamRole;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;
import java.util.Set;

/**
 * A team of users that owns applications, policies and access keys. JSON holds its own fields only.
 */
@Entity
@Table(name = "team")
public class Team extends BaseEntity<Integer> {

    private static final long serialVersionUID = -1250334867730268101L;

    /**
     * allocationSize = 1 asks the sequence for each new id instead of reserving a block, so ids
     * follow the sequence's values directly.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "team_seq_gen")
    @SequenceGenerator(name = "team_seq_gen", sequenceName = "team_team_id_seq", allocationSize = 1)
    @Column(name = "team_id")
    private Integer id;

    private String name;

    private String description;

    /**
     * Written to JSON in whole seconds with an ISO offset (Z for UTC, +02 for two hours ahead);
     * fractions of a second are dropped. The initial now() is overwritten by the stored value when
     * a row is loaded.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime creationDate = ZonedDateTime.now();

    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime lastUpdated = ZonedDateTime.now();

    /**
     * Not cascaded, so removing a team through JPA leaves its access keys, and likewise its
     * applications and policies, in place.
     */
    @OneToMany(mappedBy = "team")
    @JsonIgnore
    private Set<AccessKey> accessKeys;

    @OneToMany(mappedBy = "team")
    @JsonIgnore
    private Set<Application> applications;

    @OneToMany(mappedBy = "team")
    @JsonIgnore
    private Set<Policy> policies;

    /**
     * Removed with the team, before it: the members' orphan removal would only run after the team's delete.
     */
    @OneToMany(mappedBy = "team", cascade = CascadeType.REMOVE)
    @JsonIgnore
    private Set<TeamRole> teamRoles;

    public Team() {
    }

    /**
     * Copies only name and description; the id stays null until the team is persisted.
     */
    public Team(TeamRequest request) {
        this.name = request.getName();
        this.description = request.getDescription();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    public ZonedDateTime getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Nothing in this class refreshes it, so it keeps the construction time until a caller sets
     * it.
     */
    public void setLastUpdated(ZonedDateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toStringHook() {
        return ", name=" + name;
    }
}
