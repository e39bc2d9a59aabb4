/*
 * Writes INFO audit lines to the caller's logger for create, update, delete, assignment and
 * similar user actions, each ending with who acted. The user is looked up from AuditorService on
 * every call: the session's UserAccount when an auditor is present, otherwise the text System.
 * Because the caller passes its own logger, each line appears under that caller's logger name.
 */
package com.obnonex.managementconsole.domain;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.useraccount.AuditorService;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserActionLogger<E> {

    @Autowired
    private AuditorService auditorService;

    /**
     * SLF4J fills the {} placeholders in order, so each message needs as many placeholders as
     * values passed, with the user always last.
     */
    private void logActionAsInfo(Logger logger, String msg, Object... params) {
        logger.info(msg, params);
    }

    public void logEntityCreated(Logger logger, E entity) {
        logActionAsInfo(logger, "'{}' created by '{}'.", entity, currentUser());
    }

    /**
     * Expects any present auditor to be a JwtAuthenticatedSession and returns the UserAccount
     * object itself, so its toString is what appears in the log.
     */
    private Object currentUser() {
        return auditorService.getCurrentAuditor().isPresent() ?
                ((JwtAuthenticatedSession) auditorService.getCurrentAuditor().get()).getUserAccount() : "System";
    }

    /**
     * Variant of logEntityCreated that takes an already stringified entity.
     */
    public void logEntityCreated(Logger logger, String stringifiedEntity) {
        logActionAsInfo(logger, "'{}' created by '{}'.", stringifiedEntity, currentUser());
    }

    public void logEntityUpdated(Logger logger, E entity) {
        logActionAsInfo(logger, "'{}' updated by '{}'.", entity, currentUser());
    }

    /**
     * Both strings are logged as given; with existing a, updated b and no auditor the line reads
     * 'a' updated to 'b' by 'System'.
     */
    public void logEntityUpdatedWithNewValues(Logger logger, String existingValues, String updatedValues) {
        logActionAsInfo(logger, "'{}' updated to '{}' by '{}'.", existingValues, updatedValues, currentUser());
    }

    public void logEntityDeleted(Logger logger, E entity) {
        logActionAsInfo(logger, "'{}' deleted by '{}'.", entity, currentUser());
    }

    public void logEntityDeleted(Logger logger, String stringifiedEntity) {
        logActionAsInfo(logger, "'{}' deleted by '{}'.", stringifiedEntity, currentUser());
    }

    public void logInstanceAssigned(Logger logger, Instance instance, Application application) {
        logActionAsInfo(logger, "'{}' assigned to '{}' by '{}'.", instance, application, currentUser());
    }

    public void logInstanceUnassigned(Logger logger, Instance instance, Application application) {
        logActionAsInfo(logger, "'{}' unassigned from '{}' by '{}'.", instance, application, currentUser());
    }

    public void logAppKeyUpdated(Logger logger, Application application) {
        logActionAsInfo(logger, "Key for '{}' updated by '{}'.", application, currentUser());
    }

    public void logInstanceUndeleted(Logger logger, Instance instance) {
        logActionAsInfo(logger, "'{}' undeleted by '{}'.", instance, currentUser());
    }

    public void logMailServerSettingsDeleted(Logger logger) {
        logActionAsInfo(logger, "Mail server settings deleted by '{}'.", currentUser());
    }

    /**
     * Log new ARMR mod assigned to an application.
     *
     * @param logger log as info
     * @param mod that is attached to one or more apps
     */
    public void logModAssigned(Logger logger, ArmrMod mod) {
        // Nothing is logged when the policy's application list is absent; otherwise one line is
        // written per application, repeating the same mod and policy, so a policy with three
        // applications yields three lines, each looking up the user again.
        mod.getPolicy().getApplications().ifPresent(applications -> {
            for (Application application : applications) {
                logActionAsInfo(logger, "ARMR mod '{}' attached to application '{}' through policy '{}' by '{}'.",
                        mod, application, mod.getPolicy(), currentUser());
            }
        });
    }
}
