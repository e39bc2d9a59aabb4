/*
 * JPA entity for a mod row in armr_mod, audited by Envers and tied to one Policy. It is
 * soft-deleted through a flag instead of being removed. Rule data is not stored here: rules,
 * rulesCount and duplicate are transient and are filled by queries, addRule or callers. In JSON,
 * fields marked Restricted belong to that view, and unmarked ones fall under the class-level
 * Detailed view.
 */
package com.obnonex.managementconsole.domain.mod;

import armrlang.api.core.ArmrApp;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "armr_mod")
@JsonView(Views.Detailed.class)
public class ArmrMod extends BaseEntity<Integer> {

    private static final long serialVersionUID = 6870304061654686815L;

    /**
     * Ids are taken from armr_mod_mod_id_seq one at a time because allocationSize is 1, so each
     * insert fetches its own sequence value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "mod_seq_gen")
    @SequenceGenerator(name = "mod_seq_gen",
            sequenceName = "armr_mod_mod_id_seq",
            allocationSize = 1)
    @Column(name = "mod_id")
    @JsonView(Views.Restricted.class)
    private Integer id;

    @JsonView(Views.Restricted.class)
    private String name;

    @JsonView(Views.Restricted.class)
    private String description;

    private String content;

    @JsonView(Views.Restricted.class)
    private String version;

    /**
     * Both timestamps default to construction time. JSON writes them to whole seconds with an ISO
     * zone offset, which is Z for UTC.
     */
    @Column(name = "creation_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime creationDate = ZonedDateTime.now();

    @Column(name = "last_updated")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @JsonView(Views.Restricted.class)
    private ZonedDateTime lastUpdated = ZonedDateTime.now();

    /**
     * Never stored, and ignored when JSON is read into the entity; addRule fills it.
     */
    @Transient
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private Set<ArmrRuleSummary> rules = new HashSet<>();

    /**
     * Kept apart from rules.size(). The repository query sets it from a count alone without
     * loading any rules, while addRule raises both together.
     */
    @Transient
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    @JsonView(Views.Restricted.class)
    private Integer rulesCount = 0;

    /**
     * Soft-delete flag; most repository finders filter on it instead of the row being removed.
     */
    private Boolean deleted = false;

    @JsonView(Views.Restricted.class)
    private Boolean enabled = true;

    /**
     * Eager fetch, so the policy is loaded with every mod.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "policy_id")
    @JsonView(Views.Restricted.class)
    private Policy policy;

    @Transient
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    @JsonView(Views.Restricted.class)
    private boolean duplicate = false;

    public ArmrMod() {
    }

    public ArmrMod(String name) {
        this.name = name;
    }

    /**
     * Content holds the app's toString form and version holds its required version. Description,
     * policy and id stay unset.
     */
    public ArmrMod(ArmrApp armrApp) {
        this.name = armrApp.getAppName().toString();
        this.content = armrApp.toString();
        this.version = armrApp.getRequiredVersion().toString();
    }

    /**
     * Copies only name, description, content, version and enabled. The copy has no id, no policy,
     * fresh timestamps, deleted false and no rules.
     */
    public ArmrMod(ArmrMod mod) {
        this(mod.name);
        this.description = mod.description;
        this.content = mod.content;
        this.version = mod.version;
        this.enabled = mod.enabled;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(ZonedDateTime creationDate) {
        this.creationDate = creationDate;
    }

    public ZonedDateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(ZonedDateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

	public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Set<ArmrRuleSummary> getRules() {
        return rules;
    }

    public void setRules(Set<ArmrRuleSummary> rules) {
        this.rules = rules;
    }

    public Integer getRulesCount() {
        return rulesCount;
    }

    public void setRulesCount(Integer rulesCount) {
        this.rulesCount = rulesCount;
    }

    /**
     * A rule that the set already holds still raises rulesCount, so after two adds of an equal
     * rule the set has 1 entry and the count is 2.
     */
    public void addRule(ArmrRuleSummary rule) {
        rules.add(rule);
        rulesCount++;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

}
