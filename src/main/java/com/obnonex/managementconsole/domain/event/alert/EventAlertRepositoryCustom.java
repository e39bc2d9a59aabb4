/*
 * Declares filter-based paging and counting of alerts; Spring Data wires EventAlertRepositoryImpl
 * in as the implementation.
 */
package com.obnonex.managementconsole.domain.event.alert;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface EventAlertRepositoryCustom {

    Page<EventAlert> findPageByFilter(EventAlertFilter filter, Pageable pageable);

    long count(EventAlertFilter filter);
}
