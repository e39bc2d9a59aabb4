/*
 * JPA entity that maps a notification type to the severity NotificationService gives notifications
 * of that type; when a type has no row, the service falls back to MEDIUM.
 */
package com.obnonex.managementconsole.domain.notification;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

@Entity
@Table(name = "notification_severity")
public class NotificationSeverity extends BaseEntity<Integer> {

	private static final long serialVersionUID = 1602525056851173754L;

	/**
	 * Ids come from notif_severity_id_seq one value at a time, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "notification_severity_seq_gen")
	@SequenceGenerator(name = "notification_severity_seq_gen", sequenceName = "notif_severity_id_seq", allocationSize = 1)
	@Column(name = "severity_id")
	private Integer id;

	/**
	 * Stored as enum names, so renaming a NotificationType or ArmrSeverity constant would leave
	 * existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "notification_type")
	private NotificationType notificationType;

	@Enumerated(EnumType.STRING)
	private ArmrSeverity severity;

	/**
	 * JPA needs this no-arg constructor to create rows.
	 */
	public NotificationSeverity() {
	}

	public NotificationSeverity(NotificationType notificationType, ArmrSeverity severity) {
		this.notificationType = notificationType;
		this.severity = severity;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public ArmrSeverity getSeverity() {
		return severity;
	}

}
