/*
 * Authorises operations on applications and is called from Spring expressions by the bean name
 * "applicationAccess". Each check gives priority to global permissions and otherwise requires the
 * matching team permission on the relevant team. When only ids are given, applications and
 * policies are loaded through their repositories. Policy rules keep scopes aligned: a global
 * policy goes only with team-less applications, and a team policy only with applications in that
 * same team. A policy id that is not found yields false. Applications not found by id in the bulk
 * checks are simply left unchecked.
 */
package com.obnonex.managementconsole.core.security;

import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.ApplicationRequest;
import com.obnonex.managementconsole.domain.discovery.DiscoveryApplicationSettings;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.PolicyRepository;
import com.obnonex.managementconsole.domain.policy.PolicyRequest;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("applicationAccess")
public class ApplicationAccessControl {
    @Autowired
    private PolicyRepository policyRepository;
    @Autowired
    private ApplicationRepository applicationRepository;

    /**
     * With global create rights the only constraint is policy scope. For example, request team 7
     * with a team-7 policy passes, while team 7 with a global policy fails, and a request with no
     * team requires a global policy. A global user whose policy check fails gets false at once,
     * without trying the team path.
     */
    public boolean create(UserAccount loggedInUser, ApplicationRequest request) {
        if (loggedInUser.hasPermission(Permission.APPLICATIONS_CREATE)) {
            if (request.getPolicyId().isEmpty()) {
                return true;
            } else {
                Optional<Policy> policy = policyRepository.findById(request.getPolicyId().get());
                if (policy.isEmpty()) {
                    return false;
                }
                if (request.getTeamId().isEmpty()) {
                    return policy.get().getTeam() == null;
                } else return policy.get().getTeam() != null
                        && request.getTeamId().get().equals(policy.get().getTeam().getId());
            }
        }

        // loggedInUser is a Team Administrator
        if (!request.getTeamId().isEmpty() && loggedInUser.hasTeamPermission(request.getTeamId().get(), Permission.APPLICATIONS_CREATE)) {
            // A team administrator may attach only a policy from their own team; a global policy
            // is refused on this path.
            if (request.getPolicyId().isEmpty()) {
                return true;
            }
            Optional<Policy> policy = policyRepository.findById(request.getPolicyId().get());
            if (policy.isEmpty()) {
                return false;
            }
            return policy.get().getTeam() != null
                    && request.getTeamId().get().equals(policy.get().getTeam().getId());
        }

        return false;
    }

    /**
     * Checks an already loaded application. Team-less applications are visible only to users with
     * the global permission.
     */
    public boolean postFilter(UserAccount user, Application application) {
        if (user.hasPermission(Permission.APPLICATIONS_VIEW)) {
            return true;
        }
        return application.getTeam() != null && user.hasTeamPermission(application.getTeam().getId(), Permission.APPLICATIONS_VIEW);
    }

    public boolean view(UserAccount user, int applicationId) {
        return user.hasPermission(Permission.APPLICATIONS_VIEW) || hasUserApplicationTeamAccess(user, applicationId, Permission.APPLICATIONS_VIEW);
    }

    /**
     * Shared by view, edit and delete. For users without the global permission, an unknown id or a
     * team-less application gives false.
     */
    private boolean hasUserApplicationTeamAccess(UserAccount user, int applicationId, Permission requiredPermission) {
        Optional<Application> application = applicationRepository.findById(applicationId);
        if (application.isEmpty()) {
            return false;
        }
        return application.get().getTeam() != null && user.hasTeamPermission(application.get().getTeam().getId(), requiredPermission);
    }

    public boolean edit(UserAccount user, int applicationId) {
        return user.hasPermission(Permission.APPLICATIONS_EDIT) || hasUserApplicationTeamAccess(user, applicationId, Permission.APPLICATIONS_EDIT);
    }

    /**
     * Global editors are checked only on policy scope, matched against the team id in the request
     * rather than the application's stored team. The application must still exist.
     */
    public boolean editWithPolicy(UserAccount user, int applicationId, ApplicationRequest request) {
        if (user.hasPermission(Permission.APPLICATIONS_EDIT)) {
            if (request.getPolicyId().isEmpty()) {
                return true;
            } else {
                Optional<Application> application = applicationRepository.findById(applicationId);
                if (application.isEmpty()) {
                    return false;
                }
                Optional<Policy> policy = policyRepository.findById(request.getPolicyId().get());
                if (policy.isEmpty()) {
                    return false;
                }
                if (request.getTeamId().isEmpty()) {
                    return policy.get().getTeam() == null;
                } else return policy.get().getTeam() != null
                        && request.getTeamId().get().equals(policy.get().getTeam().getId());
            }
        }

        // user is a Team Administrator
        Optional<Application> application = applicationRepository.findById(applicationId);
        if (application.isEmpty()) {
            return false;
        }
        // A team administrator needs edit rights on the application's current team. The team id in
        // the request is not consulted on this path.
        if (application.get().getTeam() == null || !user.hasTeamPermission(application.get().getTeam().getId(), Permission.APPLICATIONS_EDIT)) {
            return false;
        }
        if (request.getPolicyId().isEmpty()) {
            return true;
        }
        Optional<Policy> policy = policyRepository.findById(request.getPolicyId().get());
        if (policy.isEmpty()) {
            return false;
        }
        // This path compares the team objects with equals, while the global path compares team
        // ids.
        return policy.get().getTeam() != null
                && application.get().getTeam().equals(policy.get().getTeam());
    }

    public boolean delete(UserAccount user, int applicationId) {
        return user.hasPermission(Permission.APPLICATIONS_DELETE) || hasUserApplicationTeamAccess(user, applicationId, Permission.APPLICATIONS_DELETE);
    }

    /**
     * Both halves must pass. Because && short-circuits, detachPolicy and its lookups are skipped
     * once attachPolicy fails.
     */
    public boolean updateApplicationsPolicy(UserAccount user, int policyId, PolicyRequest request) {
        return attachPolicy(user, policyId, request.getApplicationsToApply())
                && detachPolicy(user, request.getApplicationsToDetach());
    }

    /**
     * An absent Optional means there is nothing to attach. An empty set still requires the policy
     * to exist, after which allMatch over no applications is true.
     */
    private boolean attachPolicy(UserAccount user, int policyId, Optional<Set<Integer>> applicationIds) {
        // fast path
        if (applicationIds.isEmpty()) {
            return true;
        }
        Optional<Policy> policy = policyRepository.findById(policyId);
        if (policy.isEmpty()) {
            return false;
        }
        if (user.hasPermission(Permission.APPLICATIONS_EDIT)) {
            // Ids that are unknown or marked deleted are not returned, so they do not affect the
            // result. For example, a team-5 policy with application 1 in team 5 and application 2
            // with no team fails because of application 2.
            List<Application> applications = applicationRepository.findAllByIdInAndDeletedFalse(List.copyOf(applicationIds.get()));
            if (policy.get().getTeam() == null) {
                // policy is global, apply only to applications without a team
                return applications.stream().allMatch(a -> a.getTeam() == null);
            }
            // policy is team specific, apply only to applications in the same team
            return applications.stream().allMatch(a -> a.getTeam() != null && a.getTeam().equals(policy.get().getTeam()));
        } else {
            // Team Administrator User Account, has rights to apply policy in their team
            if (policy.get().getTeam() != null && user.hasTeamPermission(policy.get().getTeam().getId(), Permission.APPLICATIONS_EDIT)) {
                // The policy's team must be one the user administers, and every found application
                // must belong to that exact team.
                List<Application> applications = applicationRepository.findAllByIdInAndDeletedFalse(List.copyOf(applicationIds.get()));
                return applications.stream().allMatch(a -> a.getTeam() != null && policy.get().getTeam().equals(a.getTeam()));
            }

            return false;
        }
    }

    /**
     * Detaching needs no policy lookup; only the applications' teams matter.
     */
    private boolean detachPolicy(UserAccount user, Optional<Set<Integer>> applicationIds) {
        // fast path
        if (applicationIds.isEmpty()) {
            return true;
        }
        // Global Admin always has rights to detach policies
        if (user.hasPermission(Permission.APPLICATIONS_EDIT)) {
            return true;
        }
        // For team users, a single application that is in another team or has no team makes the
        // whole request fail.
        List<Application> applications = applicationRepository.findAllByIdInAndDeletedFalse(List.copyOf(applicationIds.get()));
        // to detach from a policy, all applications must belong to a team the user can edit
        return applications.stream().allMatch(app -> app.getTeam() != null && user.hasTeamPermission(app.getTeam().getId(), Permission.APPLICATIONS_EDIT));
    }

    /**
     * Global editors may change discovery settings for any application.
     */
    public boolean updateApplicationsDiscovery(UserAccount user, DiscoveryApplicationSettings settings) {
        if (user.hasPermission(Permission.APPLICATIONS_EDIT)) {
            return true;
        }
        // The enable and disable ids are merged into one list because both need the same team edit
        // right. Null or empty lists are skipped.
        List<Integer> applicationIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(settings.getApplicationIdsToEnable())) {
            applicationIds.addAll(settings.getApplicationIdsToEnable());
        }
        if (!CollectionUtils.isEmpty(settings.getApplicationIdsToDisable())) {
            applicationIds.addAll(settings.getApplicationIdsToDisable());
        }
        List<Application> applications = applicationRepository.findAllByIdInAndDeletedFalse(applicationIds);
        // If no applications come back, for instance because both lists were empty, allMatch
        // returns true.
        return applications.stream().allMatch(app -> app.getTeam() != null && user.hasTeamPermission(app.getTeam().getId(), Permission.APPLICATIONS_EDIT));
    }
}
