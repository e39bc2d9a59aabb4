/*
 * Gives Spring Data auditing and other callers the current request's session, read from the
 * security context of the calling thread.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * The signed-in user's session of the current request; empty for agents, anonymous callers and scheduled tasks.
 */
@Service
public class AuditorService implements AuditorAware<JwtAuthenticatedSession> {

    @Override
    public Optional<JwtAuthenticatedSession> getCurrentAuditor() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Any other Authentication type, or none at all, gives empty rather than an error.
        return authentication instanceof JwtAuthenticatedSession session ? Optional.of(session) : Optional.empty();
    }
}
