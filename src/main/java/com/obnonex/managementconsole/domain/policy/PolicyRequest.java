/*
 * Carries the fields a client sends to the policy calls. Every getter of an optional field wraps a
 * null value in Optional, so a service can apply only the fields that were sent and leave the rest
 * unchanged. Only name and description return their raw value, which may be null.
 */
package com.obnonex.managementconsole.domain.policy;

import com.obnonex.managementconsole.domain.BaseRequest;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.Optional;
import java.util.Set;

/**
 * Request body of the policy calls: name, description and team for create and update, the policy
 * whose mods a new policy copies, and the ids of mods, rules and applications to switch.
 */
public class PolicyRequest extends BaseRequest {

    /**
     * NotBlank is checked only when one of the two groups below is validated, whereas Size has no
     * groups and so belongs to the Default group; a 129-character name fails only when Default is
     * validated as well.
     */
    @NotBlank(groups = { CreatePolicyValidation.class, UpdatePolicyValidation.class })
    @Size(max = 128)
    private String name;

    /**
     * No constraint applies here, so a description of any length, or null, passes validation.
     */
    private String description;

    private Integer teamId;

    private Integer originalPolicyId;

    /**
     * Each id set below reads as an empty Optional when null; an empty set is present but names no
     * ids, and a set cannot hold the same id twice.
     */
    private Set<Integer> modsToEnable;

    private Set<Integer> modsToDisable;

    private Set<Integer> rulesToEnable;

    private Set<Integer> rulesToDisable;

    private Set<Integer> applicationsToApply;

    private Set<Integer> applicationsToDetach;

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

    public Optional<Integer> getTeamId() {
        return Optional.ofNullable(teamId);
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public Optional<Integer> getOriginalPolicyId() {
        return Optional.ofNullable(originalPolicyId);
    }

    public void setOriginalPolicyId(Integer originalPolicyId) {
        this.originalPolicyId = originalPolicyId;
    }

    public Optional<Set<Integer>> getModsToEnable() {
        return Optional.ofNullable(modsToEnable);
    }

    public void setModsToEnable(Set<Integer> modsToEnable) {
        this.modsToEnable = modsToEnable;
    }

    public Optional<Set<Integer>> getModsToDisable() {
        return Optional.ofNullable(modsToDisable);
    }

    public void setModsToDisable(Set<Integer> modsToDisable) {
        this.modsToDisable = modsToDisable;
    }

    public Optional<Set<Integer>> getRulesToEnable() {
        return Optional.ofNullable(rulesToEnable);
    }

    public void setRulesToEnable(Set<Integer> rulesToEnable) {
        this.rulesToEnable = rulesToEnable;
    }

    public Optional<Set<Integer>> getRulesToDisable() {
        return Optional.ofNullable(rulesToDisable);
    }

    public void setRulesToDisable(Set<Integer> rulesToDisable) {
        this.rulesToDisable = rulesToDisable;
    }

    public Optional<Set<Integer>> getApplicationsToApply() {
        return Optional.ofNullable(applicationsToApply);
    }

    public void setApplicationsToApply(Set<Integer> applicationsToApply) {
        this.applicationsToApply = applicationsToApply;
    }

    public Optional<Set<Integer>> getApplicationsToDetach() {
        return Optional.ofNullable(applicationsToDetach);
    }

    public void setApplicationsToDetach(Set<Integer> applicationsToDetach) {
        this.applicationsToDetach = applicationsToDetach;
    }

    /**
     * Marker interface naming a validation group; validating with it checks the name's NotBlank
     * constraint but not its Size limit, which sits in the Default group.
     */
    public interface CreatePolicyValidation {
    }

    public interface UpdatePolicyValidation {
    }
}
