/*
 * Generic load, update and delete over a JPA repository keyed by Integer, with each change logged
 * together with the acting user. Update and delete both go through load, so a missing id raises
 * ResourceNotFoundException before anything is saved or removed; subclasses change behavior by
 * overriding loadToViewOrUpdate and updateFields.
 */
package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.useraccount.AuditorService;
import com.obnonex.managementconsole.domain.useraccount.Permission;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;

public class BaseCrudService<E extends BaseEntity<Integer>, U, R extends JpaRepository<E, Integer>> {

    private static final Logger LOG = LoggerFactory.getLogger(BaseCrudService.class);

    @Autowired
    protected R repository;

    @Autowired
    protected AuditorService auditorService;

    @Autowired
    private UserActionLogger<E> logger;

    public E load(Integer id) {
        return loadToViewOrUpdate(id)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", id)));
    }

    /**
     * Subclasses can narrow what counts as loadable here; load, update and delete all see the
     * override.
     */
    protected Optional<E> loadToViewOrUpdate(Integer id) {
        return repository.findById(id);
    }

    public E update(Integer id, U updateRequest) {
        E existing = load(id);
        // The default updateFields does nothing, so without an override update just saves the
        // loaded entity again.
        updateFields(existing, updateRequest);
        E updated = repository.save(existing);
        // Logs the entity returned by save rather than the one passed in, since JPA save may
        // return a different instance.
        logger.logEntityUpdated(LOG, updated);
        return updated;
    }

    protected void updateFields(E existing, U updateRequest) {}

    public void delete(Integer id) {
        E entity = load(id);
        repository.delete(entity);
        logger.logEntityDeleted(LOG, entity);
    }

    /**
     * Returns false when there is no current auditor; otherwise it expects the auditor to be a
     * JwtAuthenticatedSession and asks its user account.
     */
    protected boolean userHasPermission(Permission permission) {
        if (auditorService.getCurrentAuditor().isPresent()) {
            return ((JwtAuthenticatedSession) auditorService.getCurrentAuditor()
                    .get())
                    .getUserAccount()
                    .hasPermission(permission);
        }
        return false;
    }
}
