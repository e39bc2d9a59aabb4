/*
 * The new agent account as the authentication of its own onboarding request, so the audit revision
 * of the onboarding names it.
 */
package com.obnonex.managementconsole.domain.agent.auth;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;

public class AgentOnboardingAuthentication extends AbstractAuthenticationToken {

    private final UserAccount userAccount;

    public AgentOnboardingAuthentication(UserAccount userAccount) {
        super(AuthorityUtils.NO_AUTHORITIES);
        this.userAccount = userAccount;
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return userAccount;
    }
}
