/*
 * Transactional service that applies a NotificationFilter to the logged-in user's envelopes. It
 * either returns one page or sets the viewed flag on every match. Both methods take the user from
 * the current auditor and build the same specification, so a caller can only see or change its own
 * envelopes.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EnvelopeService extends BaseCrudService<Envelope, Envelope, EnvelopeRepository> {

    public Page<Envelope> loadPage(NotificationFilter filter, Pageable pageable) {
        // Expects a JWT session: get() throws when no auditor is present, and the cast fails for
        // any other auditor type.
        UserAccount loggedUser = ((JwtAuthenticatedSession) auditorService.getCurrentAuditor().get()).getUserAccount();
        Specification<Envelope> where = EnvelopeSpecifications.buildWhereClause(filter, loggedUser);
        return repository.findAll(where, pageable);
    }

    public List<Envelope> update(NotificationFilter filter, UpdateNotificationRequest request) {
        UserAccount loggedUser = ((JwtAuthenticatedSession) auditorService.getCurrentAuditor().get()).getUserAccount();
        Specification<Envelope> where = EnvelopeSpecifications.buildWhereClause(filter, loggedUser);
        // Unpaged, so every matching envelope is loaded into memory before any update.
        List<Envelope> envelopes = repository.findAll(where);
        for (Envelope envelope : envelopes) {
            // Comparing first skips setViewed on envelopes that already match, so their
            // lastUpdated stays unchanged.
            if (!envelope.getViewed().equals(request.getViewed())) {
                envelope.setViewed(request.getViewed());
            }
        }
        // The returned list includes the unchanged envelopes as well as the modified ones.
        return repository.saveAll(envelopes);
    }
}
