package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import org.hibernate.envers.RevisionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Update audit data in the "RevisionInfo" entity table.
 */
@Service
public class RevisionInfoListener implements RevisionListener {

    private static final Logger LOG = LoggerFactory.getLogger(RevisionInfoListener.class);

    /**
     * Recorded when no user can be identified from the authentication.
     */
    static final int SYSTEM_USER_ID = 0;

    @Override
    public void newRevision(Object revInfoEntity) {
        // Envers passes an instance of the class named in @RevisionEntity, which here is
        // RevisionInfo.
        RevisionInfo revisionInfo = (RevisionInfo) revInfoEntity;
        revisionInfo.setUserAccountId(getUserAccountId());
    }

    /**
     * Get the user account's ID from CMC's usual JwT-secured authentication.
     * <p>
     * Or return the SYSTEM user ID if the changes occur outside an authenticated user session.
     *
     * @return user account's ID. SYSTEM if unauthenticated.
     */
    private int getUserAccountId() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        try {
            if (auth == null) {
                return SYSTEM_USER_ID;
            }
            else if (auth.getPrincipal() instanceof UserAccount userAccount) {
                return userAccount.getId();
            }
            else if (auth.getPrincipal() instanceof JwtAuthenticatedSession session) {
                return session.getUserAccount().getId();
            } else {
                return SYSTEM_USER_ID;
            }
        }
        catch (Exception ex) {
            LOG.warn("Unable to retrieve user id from Authentication {}", auth, ex);
            return SYSTEM_USER_ID;
        }
    }
}
