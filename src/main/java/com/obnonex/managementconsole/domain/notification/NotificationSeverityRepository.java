/*
 * Spring Data repository for severity rows; its one query is derived from the method name and
 * cached.
 */
package com.obnonex.managementconsole.domain.notification;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface NotificationSeverityRepository extends JpaRepository<NotificationSeverity, Integer>, JpaSpecificationExecutor<NotificationSeverity> {

	/**
	 * Results are cached per notification type in findByNotificationTypeCache, so repeat lookups
	 * may skip the database.
	 */
	@Cacheable("findByNotificationTypeCache")
	NotificationSeverity findByNotificationType(NotificationType notificationType);

}
