package com.obnonex.managementconsole.core.security;

import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.AssignInstancesRequest;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Instance permission checks exposed as "instanceAccess". An instance belongs to the team of its
 * application; an unassigned instance, like an application without a team, is reachable only
 * through a global permission.
 */
@Component("instanceAccess")
public class InstanceAccessControl {
    @Autowired
    private InstanceRepository instanceRepository;
    @Autowired
    private ApplicationRepository applicationRepository;

    public boolean view(UserAccount user, Integer instanceId) {
        return user.hasPermission(Permission.AGENTS_VIEW) || hasUserInstanceTeamAccess(user, instanceId, Permission.AGENTS_VIEW);
    }

    public boolean postFilter(UserAccount user, Instance instance) {
        if (user.hasPermission(Permission.AGENTS_VIEW)) {
            return true;
        }
        return instance.getApplication() != null && hasTeamAccess(user, instance.getApplication(), Permission.AGENTS_VIEW);
    }

    /**
     * A team user must hold edit rights in the instance's team and, when the instance is moved, in
     * the team of the application it moves to.
     */
    public boolean edit(UserAccount user, Integer instanceId, Integer applicationId) {
        if (user.hasPermission(Permission.AGENTS_EDIT)) {
            return true;
        }
        return hasUserInstanceTeamAccess(user, instanceId, Permission.AGENTS_EDIT)
                && (applicationId == null || hasUserApplicationTeamAccess(user, applicationId, Permission.AGENTS_EDIT));
    }

    public boolean delete(UserAccount user, Integer instanceId) {
        return user.hasPermission(Permission.AGENTS_DELETE) || hasUserInstanceTeamAccess(user, instanceId, Permission.AGENTS_DELETE);
    }

    public boolean delete(UserAccount user, List<Integer> instanceIds) {
        return user.hasPermission(Permission.AGENTS_DELETE)
                || instanceIds.stream().allMatch(id -> hasUserInstanceTeamAccess(user, id, Permission.AGENTS_DELETE));
    }

    /**
     * A team user needs edit rights in the application's team and in the team of every instance
     * listed, whether it is assigned or unassigned.
     */
    public boolean updateAgentsApplication(UserAccount user, Integer applicationId, AssignInstancesRequest request) {
        if (user.hasPermission(Permission.AGENTS_EDIT)) {
            return true;
        }
        return hasUserApplicationTeamAccess(user, applicationId, Permission.AGENTS_EDIT)
                && request.getAssign().stream().allMatch(id -> hasUserInstanceTeamAccess(user, id, Permission.AGENTS_EDIT))
                && request.getUnassign().stream().allMatch(id -> hasUserInstanceTeamAccess(user, id, Permission.AGENTS_EDIT));
    }

    private boolean hasUserInstanceTeamAccess(UserAccount user, Integer instanceId, Permission requiredPermission) {
        Optional<Instance> instance = instanceRepository.findByIdWithApplicationAndTeam(instanceId);
        return instance.isPresent() && instance.get().getApplication() != null
                && hasTeamAccess(user, instance.get().getApplication(), requiredPermission);
    }

    private boolean hasUserApplicationTeamAccess(UserAccount user, Integer applicationId, Permission requiredPermission) {
        Optional<Application> application = applicationRepository.findById(applicationId);
        return application.isPresent() && hasTeamAccess(user, application.get(), requiredPermission);
    }

    private boolean hasTeamAccess(UserAccount user, Application application, Permission requiredPermission) {
        return application.getTeam() != null && user.hasTeamPermission(application.getTeam().getId(), requiredPermission);
    }
}
