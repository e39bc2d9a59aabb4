/*
 * JPA entity, audited by Hibernate Envers, that stores one summary row per rule in table
 * armr_rule. Each row holds the rule's name, ARMR rule kind, wizard type, action, severity,
 * timestamps, owning mod, and soft-delete and enabled flags. A record is filled from a parsed ARMR
 * rule or copied from another record. It is also written as JSON, with Jackson views choosing
 * which fields appear.
 */
package com.obnonex.managementconsole.domain.rule;

import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrRuleType;
import armrlang.api.core.ArmrSeverity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;

import org.hibernate.envers.Audited;

/**
 * The deleted field has no view of its own and carries only the class-level Detailed view; every
 * other field is tagged Restricted.
 */
@Entity
@Audited
@Table(name = "armr_rule")
@JsonView(Views.Detailed.class)
public class ArmrRuleSummary extends BaseEntity<Integer> {

    private static final long serialVersionUID = -8449813329263939917L;

    /**
     * With allocationSize 1, each insert fetches its next value from armr_rule_rule_id_seq instead
     * of reserving a block of ids.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "armr_rule_seq_gen")
    @SequenceGenerator(name = "armr_rule_seq_gen", sequenceName = "armr_rule_rule_id_seq", allocationSize = 1)
    @Column(name = "rule_id")
    @JsonView(Views.Restricted.class)
    private Integer id;
    @JsonView(Views.Restricted.class)
    private String name;
    /**
     * Holds the ARMR rule type name, which isPatch compares against. ruleType below is the
     * separate wizard type.
     */
    @JsonView(Views.Restricted.class)
    private String model;
    /**
     * The enum columns store constant names, so renaming a constant would stop existing rows from
     * mapping.
     */
    @Column(name = "rule_type")
    @JsonView(Views.Restricted.class)
    @Enumerated(EnumType.STRING)
    private RulesWizardType ruleType;
    @Column(name = "action")
    @JsonView(Views.Restricted.class)
    @Enumerated(EnumType.STRING)
    private ArmrActionType actionType;
    @JsonView(Views.Restricted.class)
    @Enumerated(EnumType.STRING)
    private ArmrSeverity severity;
    /**
     * Defaults to construction time. The JSON pattern drops fractions of a second and writes the
     * zone as an offset.
     */
    @Column(name = "creation_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @JsonView(Views.Restricted.class)
    private ZonedDateTime creationDate = ZonedDateTime.now();
    @Column(name = "last_updated")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @JsonView(Views.Restricted.class)
    private ZonedDateTime lastUpdated = ZonedDateTime.now();
    /**
     * The eager fetch loads the mod with every rule, which the policy ownership checks and the
     * policy post-filter read through. JSON leaves out the mod's rules list so serialization does
     * not loop back to this rule.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mod_id")
    @JsonView(Views.Restricted.class)
    @JsonIgnoreProperties("rules")
    private ArmrMod mod;
    /**
     * New records start not deleted and enabled.
     */
    private Boolean deleted = false;
    @JsonView(Views.Restricted.class)
    private Boolean enabled = true;

    public ArmrRuleSummary() {
    }

    /**
     * Action type and severity stay null here; the service's mapFieldsFromActionableRules can fill
     * them.
     */
    public ArmrRuleSummary(final ArmrRule parsedRule, final RulesWizardType ruleType) {
        this.name = parsedRule.getRuleName().toString();
        this.model = parsedRule.getRuleType().getName().toString();
        this.ruleType = ruleType;
    }

    /**
     * Copies only the content fields and the enabled flag. Id, mod and deleted stay at their
     * defaults and the timestamps start fresh, so the copy is a new row with no mod.
     */
    public ArmrRuleSummary(final ArmrRuleSummary rule) {
        this.name = rule.name;
        this.model = rule.model;
        this.ruleType = rule.ruleType;
        this.actionType = rule.actionType;
        this.severity = rule.severity;
        this.enabled = rule.enabled;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public RulesWizardType getRuleType() {
        return ruleType;
    }

    public void setRuleType(final RulesWizardType ruleType) {
        this.ruleType = ruleType;
    }

    public ArmrActionType getActionType() {
        return actionType;
    }

    public void setActionType(final ArmrActionType actionType) {
        this.actionType = actionType;
    }

    public ArmrSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(final ArmrSeverity severity) {
        this.severity = severity;
    }

    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(final ZonedDateTime creationDate) {
        this.creationDate = creationDate;
    }

    public ZonedDateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(final ZonedDateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public ArmrMod getMod() {
        return mod;
    }

    public void setMod(final ArmrMod mod) {
        this.mod = mod;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Compares model with PATCH's string form ignoring case. A null model gives false.
     */
    public boolean isPatch() {
        return ArmrRuleType.PATCH.toString()
                .equalsIgnoreCase(model);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }
}
