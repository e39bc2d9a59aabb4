/*
 * Decides whether a user may create, view, edit or delete agent access keys; the bean name
 * "accessKeyAccess" lets Spring expressions call it. Every check first allows a user who holds the
 * global permission. Otherwise it falls back to the same permission on a team: the request's team
 * for create, or the key's own team for the other checks. Keys with no team can therefore be
 * reached only through global permissions.
 */
package com.obnonex.managementconsole.core.security;

import com.obnonex.managementconsole.domain.accesskey.AccessKey;
import com.obnonex.managementconsole.domain.accesskey.AccessKeyRepository;
import com.obnonex.managementconsole.domain.accesskey.AccessKeyRequest;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("accessKeyAccess")
public class AccessKeyAccessControl {
    @Autowired
    private AccessKeyRepository accessKeyRepository;

    public boolean create(UserAccount user, AccessKeyRequest request) {
        if (user.hasPermission(Permission.AGENTS_CREDENTIALS_CREATE)) {
            return true;
        }
        // With no team id in the request, a user who lacks the global permission is denied.
        return request.getTeamId().isPresent() && user.hasTeamPermission(request.getTeamId().get(), Permission.AGENTS_CREDENTIALS_CREATE);
    }

    /**
     * Works on an already loaded key, so unlike view it needs no repository lookup.
     */
    public boolean postFilter(UserAccount user, AccessKey accessKey) {
        if (user.hasPermission(Permission.AGENTS_CREDENTIALS_VIEW)) {
            return true;
        }
        return accessKey.getTeam() != null && user.hasTeamPermission(accessKey.getTeam().getId(), Permission.AGENTS_CREDENTIALS_VIEW);
    }

    public boolean view(UserAccount user, int id) {
        return user.hasPermission(Permission.AGENTS_CREDENTIALS_VIEW) || hasUserTeamAccess(user, id, Permission.AGENTS_CREDENTIALS_VIEW);
    }

    /**
     * Shared by view, edit and delete. For users without the global permission, an unknown id or a
     * key without a team returns false.
     */
    private boolean hasUserTeamAccess(UserAccount user, int id, Permission requiredPermission) {
        Optional<AccessKey> accessKey = accessKeyRepository.findById(id);
        if (accessKey.isEmpty()) {
            return false;
        }
        return accessKey.get().getTeam() != null && user.hasTeamPermission(accessKey.get().getTeam().getId(), requiredPermission);
    }

    public boolean edit(UserAccount user, int id) {
        return user.hasPermission(Permission.AGENTS_CREDENTIALS_EDIT) || hasUserTeamAccess(user, id, Permission.AGENTS_CREDENTIALS_EDIT);
    }

    public boolean delete(UserAccount user, int id) {
        return user.hasPermission(Permission.AGENTS_CREDENTIALS_DELETE) || hasUserTeamAccess(user, id, Permission.AGENTS_CREDENTIALS_DELETE);
    }

}
