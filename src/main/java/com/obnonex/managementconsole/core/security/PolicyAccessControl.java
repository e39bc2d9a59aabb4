package com.obnonex.managementconsole.core.security;

import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.PolicyRepository;
import com.obnonex.managementconsole.domain.policy.PolicyRequest;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Policy permission checks exposed as "policyAccess", for policies and their mods and rules. Global
 * permission holders reach every policy; others reach the policies of teams where their role holds
 * the permission. Global policies (no team) are for global permission holders only.
 */
@Component("policyAccess")
public class PolicyAccessControl {
    @Autowired
    private PolicyRepository policyRepository;

    /**
     * A team policy needs the create permission in that team; copying mods from another policy
     * also needs view access to it.
     */
    public boolean create(UserAccount user, PolicyRequest request) {
        boolean mayCreate = user.hasPermission(Permission.POLICIES_CREATE)
                || request.getTeamId().isPresent() && user.hasTeamPermission(request.getTeamId().get(), Permission.POLICIES_CREATE);
        return mayCreate && request.getOriginalPolicyId().map(originalPolicyId -> view(user, originalPolicyId)).orElse(true);
    }

    public boolean postFilter(UserAccount user, Policy policy) {
        if (user.hasPermission(Permission.POLICIES_VIEW)) {
            return true;
        }
        return policy.getTeam() != null && user.hasTeamPermission(policy.getTeam().getId(), Permission.POLICIES_VIEW);
    }

    public boolean view(UserAccount user, int policyId) {
        return user.hasPermission(Permission.POLICIES_VIEW) || hasUserPolicyTeamAccess(user, policyId, Permission.POLICIES_VIEW);
    }

    public boolean createArmr(UserAccount user, int policyId) {
        return user.hasPermission(Permission.POLICIES_CREATE) || hasUserPolicyTeamAccess(user, policyId, Permission.POLICIES_CREATE);
    }

    public boolean editArmr(UserAccount user, int policyId) {
        return user.hasPermission(Permission.POLICIES_EDIT) || hasUserPolicyTeamAccess(user, policyId, Permission.POLICIES_EDIT);
    }

    public boolean deleteArmr(UserAccount user, int policyId) {
        return user.hasPermission(Permission.POLICIES_DELETE) || hasUserPolicyTeamAccess(user, policyId, Permission.POLICIES_DELETE);
    }

    private boolean hasUserPolicyTeamAccess(UserAccount user, int policyId, Permission requiredPermission) {
        Optional<Policy> policy = policyRepository.findById(policyId);
        if (policy.isEmpty()) {
            return false;
        }
        return policy.get().getTeam() != null && user.hasTeamPermission(policy.get().getTeam().getId(), requiredPermission);
    }
}
