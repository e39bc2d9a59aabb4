/*
 * Optional criteria for ApplicationRepositoryImpl.findByFilterAndDeletedFalse, where each unset
 * criterion adds no restriction. The has* methods treat null and empty alike for search and
 * application ids. Policy id and team ids are returned as Optional, so for them only null counts
 * as unset.
 */
package com.obnonex.managementconsole.domain.application;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

@UnusedByUI
public class ApplicationFilter {

	private String fields;
	private String search;
	private Integer policyId;
	private Set<Integer> applicationIds;
	private Set<Integer> teamIds;

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public boolean hasFields() {
		return fields != null && !fields.isEmpty();
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public boolean hasSearch() {
		return search != null && !search.isEmpty();
	}

	public Optional<Integer> getPolicyId() {
		return Optional.ofNullable(policyId);
	}

	public void setPolicyId(Integer policyId) {
		this.policyId = policyId;
	}

	public Set<Integer> getApplicationIds() {
		return applicationIds;
	}

	public void setApplicationIds(Set<Integer> applicationIds) {
		this.applicationIds = applicationIds;
	}

	public boolean hasApplicationIds() {
		return applicationIds != null && !applicationIds.isEmpty();
	}

	public Optional<Set<Integer>> getTeamIds() {
		return Optional.ofNullable(teamIds);
	}

	/**
	 * Wraps one id in an immutable singleton set, replacing any set stored before. A null argument
	 * gives a set containing null rather than an absent value.
	 */
	public void setTeamId(Integer teamId) {
		this.teamIds = Collections.singleton(teamId);
	}

	public void setTeamIds(Set<Integer> teamIds) {
		this.teamIds = teamIds;
	}

}
