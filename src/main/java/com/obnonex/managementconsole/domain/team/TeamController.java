/*
 * REST endpoints under /api/teams for listing, creating, updating and deleting teams, and for
 * managing which users belong to a team and with what role. Each handler passes straight to
 * TeamService. Create and update validate the request in two passes before the service runs: a
 * mandatory-field pass limited to the create or update group, then a format pass with no group.
 * The membership endpoints skip those passes, and only the role change uses @Valid.
 */
package com.obnonex.managementconsole.domain.team;

import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.HttpStatus.NO_CONTENT;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.GroupValidator;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/teams", produces = APPLICATION_JSON_VALUE)
public class TeamController {

    @Autowired
    private TeamService teamService;

    @GetMapping
    public List<Team> loadAll() {
        return teamService.loadAll();
    }

    @PostMapping
    @ResponseStatus(CREATED)
    public CreateEntityResponse<Integer> create(@RequestBody TeamRequest request) throws DuplicatedEntityException {
        // The group limits this pass to constraints tagged for creation, such as the non-blank
        // name, and MANDATORY_FIELD is passed as the error code.
        GroupValidator.validateFields(request,
                                      ErrorCode.MANDATORY_FIELD,
                                      TeamRequest.CreateTeamValidation.class
        );
        // Called with no group and with FIELD_FORMAT. The name's 128-character size limit carries
        // no group, so it is meant for this pass and not the one above.
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);

        // Returns the service's id response, which is sent with status 201 because of
        // @ResponseStatus.
        return teamService.create(request);
    }

    @PutMapping("/{id}")
    @ResponseStatus(NO_CONTENT)
    public void update(@PathVariable Integer id, @RequestBody TeamRequest request) throws DuplicatedEntityException {
        // Same two-pass order as create, but it uses the update group; the team id comes from the
        // path and not from the body.
        GroupValidator.validateFields(request,
                                      ErrorCode.MANDATORY_FIELD,
                                      TeamRequest.UpdateTeamValidation.class
        );
        GroupValidator.validateFields(request, ErrorCode.FIELD_FORMAT);

        teamService.update(id, request);
    }

    @DeleteMapping("/{id}")
    @ResponseStatus(NO_CONTENT)
    public void delete(@PathVariable Integer id) {
        teamService.delete(id);
    }

    /**
     * Serialises users with the Restricted JSON view, so only properties tagged for that view are
     * written.
     */
    @GetMapping("/{id}/users")
    @JsonView(Views.Restricted.class)
    @UnusedByUI
    public List<UserAccount> getTeamUsers(@PathVariable Integer id) {
        return teamService.getTeamUsers(id);
    }

    /**
     * The body reuses TeamRequest, and the service reads only usersToAdd, roleId and usersToRemove
     * from it. No validation pass runs for this endpoint.
     */
    @PutMapping("/{id}/users")
    @ResponseStatus(NO_CONTENT)
    public void updateTeamUsers(@PathVariable Integer id, @RequestBody TeamRequest request) {
        teamService.updateTeamUsers(id, request);
    }

    @PutMapping("/{id}/users/{userId}")
    @ResponseStatus(NO_CONTENT)
    public void updateUserTeamRole(@PathVariable Integer id, @PathVariable Integer userId, @Valid @RequestBody RoleRequest request) {
        teamService.updateUserTeamRole(id, userId,request);
    }
}
