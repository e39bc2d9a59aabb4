/*
 * Holds optional criteria for listing alerts, filled by Spring from request parameters or by the
 * service. Getters wrap each field in Optional so the repository adds a predicate only for values
 * that are present.
 */
package com.obnonex.managementconsole.domain.event.alert;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.springframework.format.annotation.DateTimeFormat;

public class EventAlertFilter {

    /**
     * ISO date-time text with an offset is expected, for example ending in Z or +01:00.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private ZonedDateTime fromDateTime;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private ZonedDateTime toDateTime;

    private String search;

    private Set<Integer> teamIds;

    public Optional<ZonedDateTime> getFromDateTime() {
        return Optional.ofNullable(fromDateTime);
    }

    public void setFromDateTime(ZonedDateTime fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public Optional<ZonedDateTime> getToDateTime() {
        return Optional.ofNullable(toDateTime);
    }

    public void setToDateTime(ZonedDateTime toDateTime) {
        this.toDateTime = toDateTime;
    }

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public Optional<Set<Integer>> getTeamIds() {
        return Optional.ofNullable(teamIds);
    }

    /**
     * Binds a single teamId parameter as an unmodifiable one-element set; a null id yields a set
     * holding null.
     */
    public void setTeamId(Integer teamId) {
        this.teamIds = Collections.singleton(teamId);
    }

    public void setTeamIds(Set<Integer> teamIds) {
        this.teamIds = teamIds;
    }
}
