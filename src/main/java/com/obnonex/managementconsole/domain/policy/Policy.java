package com.obnonex.managementconsole.domain.policy;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.file.File;
import com.obnonex.managementconsole.domain.team.Team;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.Set;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * A policy: a set of mods, owned by a team or global (no team), that applications apply. Its rules
 * file holds the text of its enabled mods and is saved with it. JSON shows its own fields and the
 * team as teamId.
 */
@Entity
@Audited
@Table(name = "policy")
@JsonView(Views.Restricted.class)
@NamedEntityGraph(name = "policyWithRulesFile", attributeNodes = @NamedAttributeNode("rulesFile"))
public class Policy extends BaseEntity<Integer> {

    private static final long serialVersionUID = -2297806326458151017L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "policy_seq_gen")
    @SequenceGenerator(name = "policy_seq_gen", sequenceName = "policy_policy_id_seq", allocationSize = 1)
    @Column(name = "policy_id")
    private Integer id;

    private String name;

    private String description;

    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime lastUpdated = ZonedDateTime.now();

    @ManyToOne
    @JoinColumn(name = "team_id")
    @NotAudited
    @JsonIgnore
    private Team team;

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "rules_file_id")
    @JsonIgnore
    private File rulesFile;

    @OneToMany(mappedBy = "policy")
    @NotAudited
    @JsonIgnore
    private Set<Application> applications;

    public Policy() {
    }

    public Policy(PolicyRequest request) {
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

    public ZonedDateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(ZonedDateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Team getTeam() {
        return team;
    }

    public Integer getTeamId() {
        return team == null ? null : team.getId();
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public File getRulesFile() {
        return rulesFile;
    }

    public void setRulesFile(File rulesFile) {
        this.rulesFile = rulesFile;
    }

    @JsonIgnore
    public Optional<Set<Application>> getApplications() {
        return Optional.ofNullable(applications);
    }

    @Override
    public String toStringHook() {
        return ", name=" + name;
    }
}
