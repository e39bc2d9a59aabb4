/*
 * Manages the team lifecycle and team membership, with one transaction per public call. Create and
 * update enforce case-insensitive name uniqueness, delete detaches members first, and membership
 * changes edit each user's TeamRole entries. After each change the service logs the user action
 * and sends notifications for the team and for each affected user. The user lookups find only
 * users that are not deleted and have a null instance id. Other users are skipped silently when
 * adding or removing, but they make the role update fail.
 */
package com.obnonex.managementconsole.domain.team;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.useraccount.TeamRole;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;
import com.obnonex.managementconsole.domain.useraccount.UserRole;
import com.obnonex.managementconsole.domain.useraccount.UserRoleRepository;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@Transactional
public class TeamService extends BaseCrudService<Team, TeamRequest, TeamRepository> {

    private static final Logger LOG = LoggerFactory.getLogger(TeamService.class);

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private UserAccountRepository userAccountRepository;

    @Autowired
    private UserRoleRepository userRoleRepository;

    @Autowired
    private UserActionLogger<Team> logger;

    public List<Team> loadAll() {
        return repository.findAll();
    }

    public CreateEntityResponse<Integer> create(TeamRequest request) {
        // The comparison ignores case, so creating "Ops" while "ops" exists throws
        // DUPLICATED_TEAM.
        if (repository.findOneByNameIgnoreCase(request.getName()).isPresent()) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_TEAM,
                                                String.format("A %s with the name '%s' already exists.", "team", request.getName()));
        }

        // The instance returned by save is logged, notified and used to build the response, not
        // the one built from the request.
        Team savedTeam = repository.save(new Team(request));
        logger.logEntityCreated(LOG, savedTeam);
        notificationService.sendNotification(savedTeam, NotificationType.TEAM_CREATED);

        return new CreateEntityResponse<>(savedTeam);
    }

    @Override
    public Team update(Integer teamId, TeamRequest request) {
        Team team = load(teamId);

        // Check for duplicates
        Optional<Team> existingTeam = repository.findOneByNameIgnoreCase(request.getName());
        // A match on the team's own id is allowed, so renaming "ops" to "Ops" succeeds, while
        // taking another team's name throws.
        if (existingTeam.isPresent() && !existingTeam.get().getId().equals(team.getId())) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_TEAM,
                                                String.format("A %s with the name '%s' already exists.", "team", request.getName()));
        }

        team.setName(request.getName());
        // The description is overwritten even when the request leaves it null.
        team.setDescription(request.getDescription());
        team.setLastUpdated(ZonedDateTime.now());
        logger.logEntityUpdated(LOG, team);
        // Update calls sendTeamNotification, while create and delete call sendNotification.
        notificationService.sendTeamNotification(team, NotificationType.TEAM_UPDATED);

        return team;
    }

    @Override
    public void delete(Integer teamId) {
        Team team = load(teamId);
        // Members are fetched before deletion so they can still be notified after the team is
        // gone.
        List<UserAccount> teamUsers = getTeamUsers(teamId);
        // Remove team from each user before deleting it
        teamUsers.forEach(user -> user.removeTeam(team));

        // Runs only after every member has dropped the team.
        super.delete(teamId);

        notificationService.sendNotification(team, NotificationType.TEAM_DELETED);
        teamUsers.forEach(user -> notificationService.sendUserTeamsUpdatedNotification(user));
    }

    public List<UserAccount> getTeamUsers(Integer teamId) {
        return userAccountRepository.findUserAccountsByTeamRolesTeamIdAndDeletedFalseAndInstanceIdIsNull(teamId);
    }

    public void updateTeamUsers(Integer teamId, TeamRequest request){
        Team team = load(teamId);

        // Absent and empty sets are both skipped, so a request with only usersToRemove performs
        // just the removal.
        if (request.getUsersToAdd().isPresent() && !CollectionUtils.isEmpty(request.getUsersToAdd().get())){
            addUsersToTeam(team, request.getUsersToAdd().get(), request.getRoleId());
        }

        if (request.getUsersToRemove().isPresent() && !CollectionUtils.isEmpty(request.getUsersToRemove().get())){
            removeUsersFromTeam(team, request.getUsersToRemove().get());
        }

        // The timestamp and log entry happen even when both sets were empty.
        team.setLastUpdated(ZonedDateTime.now());
        logger.logEntityUpdated(LOG, team);
    }

    private void addUsersToTeam(Team team, Set<Integer> userIds, int roleId) {
        List<TeamRole> teamRolesAdded = new ArrayList<>();
        // The role is resolved once, before the loop. An unknown role id throws
        // ResourceNotFoundException before any user is touched.
        UserRole role = userRoleRepository.findById(roleId).orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", roleId)));
        userIds.forEach(userId -> {
            userAccountRepository.findByIdAndDeletedFalseAndInstanceIdIsNull(userId)
                    .ifPresent(user -> {
                        // Each user that is found gets a new TeamRole that links them to this team
                        // with the resolved role. Ids with no matching active user are skipped.
                        TeamRole teamRole = new TeamRole(user, team);
                        teamRole.setRole(role);

                        user.addTeamRole(teamRole);
                        teamRolesAdded.add(teamRole);
                        notificationService.sendUserTeamsUpdatedNotification(user);
                    });
        });

        // The team notification lists only the roles actually created; for example, ids {1,2,3}
        // with user 2 not found yield two entries.
        notificationService.sendTeamUsersAddedNotification(team, teamRolesAdded);
    }

    private void removeUsersFromTeam(Team team, Set<Integer> userIds) {
        userIds.forEach(userId -> {
            userAccountRepository.findByIdAndDeletedFalseAndInstanceIdIsNull(userId)
                    .ifPresent(user -> {
                        user.removeTeam(team);
                        notificationService.sendUserTeamsUpdatedNotification(user);
                     });
        });
        // Receives the full requested id set, including ids whose lookup found nothing.
        notificationService.sendTeamUsersRemovedNotification(team, userIds);
    }

    public void updateUserTeamRole(Integer id, Integer userId, RoleRequest request) {
        Team team = load(id);
        // Unlike adding and removing, a missing or excluded user here throws instead of being
        // skipped.
        UserAccount user = userAccountRepository.findByIdAndDeletedFalseAndInstanceIdIsNull(userId).orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", userId)));
        UserRole role = userRoleRepository.findById(request.getRoleId()).orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", request.getRoleId())));
        user.updateTeamRole(team, role);

        // Membership changes touch the team's lastUpdated, not only changes to its name or
        // description.
        team.setLastUpdated(ZonedDateTime.now());
        logger.logEntityUpdated(LOG, team);
        notificationService.sendUserTeamsUpdatedNotification(user);
        notificationService.sendTeamUsersUpdatedNotification(team, user, role);
    }
}
