/*
 * Spring Data repository for alert settings keyed by severity. It applies the methods entity graph
 * to the lookups the service uses.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

import armrlang.api.core.ArmrSeverity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EventAlertSettingRepository extends JpaRepository<EventAlertSetting, ArmrSeverity> {

    /**
     * Both overrides load the methods set in the same query, using the named graph declared on the
     * entity.
     */
    @Override
    @EntityGraph(value = "eventAlertSettingWithMethods")
    List<EventAlertSetting> findAll();

    @Override
    @EntityGraph(value = "eventAlertSettingWithMethods")
    Optional<EventAlertSetting> findById(ArmrSeverity id);

}
