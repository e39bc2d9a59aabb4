/*
 * Spring Data repository for alerts: CRUD, Specification queries, and the filter queries
 * implemented by EventAlertRepositoryImpl.
 */
package com.obnonex.managementconsole.domain.event.alert;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface EventAlertRepository extends JpaRepository<EventAlert, Integer>,
        JpaSpecificationExecutor<EventAlert>
        , EventAlertRepositoryCustom {
}
