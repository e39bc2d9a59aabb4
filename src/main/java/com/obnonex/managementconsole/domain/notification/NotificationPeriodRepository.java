/*
 * Spring Data repository for NotificationPeriod rows, marked deprecated, with one derived query
 * sorted by periodOrder.
 */
package com.obnonex.managementconsole.domain.notification;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

@Deprecated
public interface NotificationPeriodRepository
        extends JpaRepository<NotificationPeriod, Integer>, JpaSpecificationExecutor<NotificationPeriod> {

    /**
     * The sorted list is cached under this name after the first call, and nothing here evicts it,
     * so later changes are not seen until that cache is cleared.
     */
    @Cacheable("findAllByOrderByPeriodOrderAscCache")
    List<NotificationPeriod> findAllByOrderByPeriodOrderAsc();

}
