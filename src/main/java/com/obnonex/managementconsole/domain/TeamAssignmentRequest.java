package com.obnonex.managementconsole.domain;

import java.util.Optional;

/**
 * Base of the requests that may assign the entity to a team; no team means a global entity.
 */
public class TeamAssignmentRequest {

    private Integer teamId;

    public Optional<Integer> getTeamId() {
        return Optional.ofNullable(teamId);
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }
}
