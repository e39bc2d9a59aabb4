/*
 * Records domain events as persisted Notification rows and sends them out to console users. Most
 * send methods follow the same order: look up the configured severity for the type (falling back
 * to MEDIUM), serialize a payload to JSON, save the Notification with the current user, then
 * distribute it and record ApplicationActivity rows that link it to the affected applications.
 * Distribution picks recipients from non-deleted users whose instance id is null and who either
 * hold the type's permission or, for team-aware types, belong to the given team. It saves one
 * Envelope per recipient before pushing it over the websocket. The event alert methods add email
 * and webhook delivery, each guarded so that a failure is logged rather than thrown.
 */
package com.obnonex.managementconsole.domain.notification;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.core.serialization.CustomSerializer;
import com.obnonex.managementconsole.core.websocket.WebsocketService;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationKey;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.event.alert.EventAlert;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSetting;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSettingMethod;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.report.ActivityRepository;
import com.obnonex.managementconsole.domain.report.ApplicationActivity;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;
import com.obnonex.managementconsole.domain.systemsetting.ArmrPushPolicy;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.useraccount.Permission;
import com.obnonex.managementconsole.domain.useraccount.TeamRole;
import com.obnonex.managementconsole.domain.useraccount.TeamRoleWithPermissions;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;
import com.obnonex.managementconsole.domain.useraccount.UserRole;
import com.obnonex.managementconsole.domain.webhook.WebhookSenderService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationService extends BaseCrudService<Notification, Notification, NotificationRepository> {

	private static final Logger LOG = LoggerFactory.getLogger(NotificationService.class);

	/**
	 * Used whenever no NotificationSeverity row exists for a type; see
	 * getNotificationSeverityOrDefault.
	 */
	static final ArmrSeverity DEFAULT_SEVERITY = ArmrSeverity.MEDIUM;

	@Autowired
	private NotificationSeverityRepository	severityRepository;

	@Autowired
	private EnvelopeRepository				envelopeRepository;

	@Autowired
	private ActivityRepository				activityRepository;

	@Autowired
	private UserAccountRepository			userAccountRepository;

	@Autowired
	private EmailService					emailService;

	@Autowired
	private WebhookSenderService			webhookSenderService;

	@Autowired
	private WebsocketService				websocketService;

	/**
	 * Generic path for entity notifications: the entity itself is serialized as the payload and
	 * its id becomes the notification's reference id. The Notification is saved first because each
	 * Envelope and ApplicationActivity refers to it. The saved instance is returned so callers
	 * such as sendPolicyUpdatedNotification can attach further activity rows to it.
	 */
	public Notification sendNotification(BaseEntity<Integer> entity, NotificationType notificationType, Optional<Team> team) {
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), entity.getId(),
				CustomSerializer.toJsonStringOrDefault(entity), currentUser()));

		distributeNotification(notification, team);
		saveApplicationActivity(entity, notification);

		return notification;
	}

	/**
	 * With no team, only users holding the type's permission receive it, or every candidate user
	 * if the type has no permission.
	 */
	public void sendNotification(BaseEntity<Integer> entity, NotificationType notificationType) {
		sendNotification(entity, notificationType, Optional.empty());
	}

	private void sendWebsocketNotification(String topic, Envelope envelope) {
		this.websocketService.sendNotification(topic, envelope);
	}

	/**
	 * One Envelope is persisted per recipient and that envelope is what gets pushed, so each user
	 * has their own record. An empty recipient list saves no envelopes, but the Notification row
	 * stays in place.
	 */
	private void distributeNotification(Notification notification, Optional<Team> team) {
		for (final UserAccount subscriber : getNotificationRecipients(notification.getType(), team)) {
			final Envelope envelope = envelopeRepository.save(new Envelope(notification, subscriber));
			// The topic ends with the subscriber's id, so each push goes to that user's channel
			// only.
			sendWebsocketNotification("/topic/%s/notifications/" + subscriber.getId(), envelope);
		}
	}

	/**
	 * Notifies all recipients
	 */
	private void distributeNotification(Notification notification) {
		distributeNotification(notification, Optional.empty());
	}

	/**
	 * A user qualifies by either route. A team member without the permission still gets team-aware
	 * types for their own team, and a permission holder gets them for every team. Only non-deleted
	 * accounts with a null instance id are considered, as the derived query name states. Example:
	 * a team-aware type with permission P and team T reaches all candidates holding P, plus the
	 * members of T who lack P.
	 */
	List<UserAccount> getNotificationRecipients(NotificationType notificationType, Optional<Team> team) {
		// filter to have either the global permission, or being on the Team if the
		// notificationType is team aware
		return userAccountRepository.findAllByDeletedFalseAndInstanceIdIsNull().stream()
				.filter(user -> hasOrgPermission(user, notificationType.getPermission()) || isTeamNotification(user, team, notificationType)).toList();
	}

	List<UserAccount> getNotificationRecipients(NotificationType notificationType) {
		return getNotificationRecipients(notificationType, Optional.empty());
	}

	private boolean hasOrgPermission(UserAccount user, Permission permission) {
		// A null permission means the type is unrestricted, so every candidate passes this check.
		return permission == null || user.hasPermission(permission);
	}

	private boolean isTeamNotification(UserAccount user, Optional<Team> team, NotificationType notificationType) {
		// Team membership counts only when a team is supplied and the type is team aware;
		// otherwise recipients depend on the permission check alone.
		if (team.isEmpty() || !notificationType.isTeamAware()) {
			return false;
		}

		// check if the user is a member of the team
		return user.onTeam(team.get());
	}

	private ArmrSeverity getNotificationSeverityOrDefault(NotificationType notificationType) {
		// The lookup goes through the cached repository method, so repeated sends of the same type
		// may not reach the database.
		final NotificationSeverity severityRecord = severityRepository.findByNotificationType(notificationType);
		if (severityRecord != null) {
			return severityRecord.getSeverity();
		}

		return DEFAULT_SEVERITY;
	}

	/**
	 * Get authenticated user if there is one
	 *
	 * @return authenticated user or null otherwise
	 */
	private UserAccount currentUser() {
		// With no auditor present, null is returned and the Notification is stored without a
		// creating user. The cast assumes the auditor is a JwtAuthenticatedSession; any other type
		// raises ClassCastException.
		if (auditorService.getCurrentAuditor().isPresent()) {
			return ((JwtAuthenticatedSession) auditorService.getCurrentAuditor().get()).getUserAccount();
		}

		return null;
	}

	private void saveApplicationActivity(BaseEntity<Integer> entity, Notification notification) {
		try {
			// Reflection lets any entity type with a public no-arg getApplication take part
			// without a shared interface. getMethod finds only public methods, inherited ones
			// included.
			final Method method = entity.getClass().getMethod("getApplication");
			final Application application = (Application) method.invoke(entity);

			// A null application produces no activity row.
			if (application != null) {
				activityRepository.save(new ApplicationActivity(notification, application));
			}
		} catch (SecurityException | NoSuchMethodException e) {
			// entity does not have a getApplication method, so nothing to register
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			// Invocation failures are logged and swallowed, so the caller still returns normally
			// after the notification has been saved and distributed.
			LOG.warn("Could not invoke 'getApplication()' for entity '{}', error: [{}]", entity, e.getMessage());
		}
	}

	public void sendInstancesDeletedNotification(List<Integer> instanceIds) {
		final NotificationType notificationType = NotificationType.INSTANCES_DELETED;
		// The reference id is null because the event covers several instances, whose ids travel in
		// the JSON payload instead. With no team, recipients are chosen by permission only.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), null,
				CustomSerializer.toJsonStringOrDefault(new InstancesDeletedNotification(instanceIds)), currentUser()));

		distributeNotification(notification);
	}

	public void sendApplicationKeyNotification(Application application, ApplicationKey appKey, NotificationType notificationType) {
		// The application's id, not the key's, becomes the reference id, and the application's
		// team drives team-aware recipient selection.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), application.getId(),
				CustomSerializer.toJsonStringOrDefault(new ApplicationKeyNotification(application, appKey)), currentUser()));

		distributeNotification(notification, Optional.ofNullable(application.getTeam()));
		saveApplicationActivity(application, notification);
	}

	public void sendPolicyNotification(Policy policy, NotificationType notificationType) {
		sendNotification(policy, notificationType, Optional.ofNullable(policy.getTeam()));
	}

	public void sendPolicyUpdatedNotification(Policy policy) {
		// Besides the reflective activity row, one activity row is added per application the
		// policy reports when getApplications returns a present value; an empty Optional adds
		// none.
		final Notification notification = sendNotification(policy, NotificationType.POLICY_UPDATED, Optional.ofNullable(policy.getTeam()));

		policy.getApplications().ifPresent(applications -> {
			for (final Application application : applications) {
				activityRepository.save(new ApplicationActivity(notification, application));
			}
		});
	}

	public void sendPolicyModsUpdatedNotification(Policy policy, Set<Integer> modIds, boolean enabled) {
		// Example: enabled true gives ARMR_MOD_ENABLED and false gives ARMR_MOD_DISABLED. Only the
		// mod ids go into the payload, together with the policy.
		final NotificationType notificationType = enabled ? NotificationType.ARMR_MOD_ENABLED : NotificationType.ARMR_MOD_DISABLED;
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), policy.getId(),
				CustomSerializer.toJsonStringOrDefault(new PolicyModsUpdatedNotification(policy, modIds)), currentUser()));

		distributeNotification(notification, Optional.ofNullable(policy.getTeam()));
		saveApplicationActivity(policy, notification);
	}

	public void sendApplicationsUpdatedNotification(Policy policy, NotificationType notificationType, List<Application> applications) {
		// The applications are reduced to a set of ids in the payload, so duplicates collapse
		// there. The loop below still saves one activity row per list element, duplicates
		// included.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), policy.getId(),
				CustomSerializer.toJsonStringOrDefault(new PolicyApplicationsUpdatedNotification(policy, applications.stream().map(app -> app.getId()).collect(Collectors.toSet()))), currentUser()));

		distributeNotification(notification, Optional.ofNullable(policy.getTeam()));

		for (final Application application : applications) {
			activityRepository.save(new ApplicationActivity(notification, application));
		}
	}

	public void sendModCreatedNotification(ArmrMod mod) {
		final NotificationType notificationType = NotificationType.ARMR_MOD_CREATED;
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), mod.getId(),
				CustomSerializer.toJsonStringOrDefault(new ArmrModNotification(mod, mod.getRules())), currentUser()));

		// The team is read through the mod's policy, so mod.getPolicy() must be non-null here or a
		// NullPointerException follows.
		distributeNotification(notification, Optional.ofNullable(mod.getPolicy().getTeam()));
		saveApplicationActivity(mod, notification);
	}

	public void sendPolicyModsCreatedNotification(Policy policy, List<ArmrMod> mods) {
		final NotificationType notificationType = NotificationType.ARMR_MODS_CREATED;
		// Each mod is wrapped together with its rules, and the single notification refers to the
		// policy id rather than to any mod.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), policy.getId(),
				CustomSerializer.toJsonStringOrDefault(new PolicyModsCreatedNotification(policy, mods.stream().map(mod -> new ArmrModNotification(mod, mod.getRules())).toList())), currentUser()));

		distributeNotification(notification, Optional.ofNullable(policy.getTeam()));
		saveApplicationActivity(policy, notification);
	}

	public void sendModNotification(ArmrMod mod, NotificationType notificationType) {
		// The team comes from the mod's policy, which must be non-null.
		sendNotification(mod, notificationType, Optional.ofNullable(mod.getPolicy().getTeam()));
	}

	public void sendRuleNotification(ArmrRuleSummary rule, NotificationType notificationType) {
		// The team is reached through rule, then mod, then policy. The mod id is stored in the
		// payload next to the rule.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), rule.getId(),
				CustomSerializer.toJsonStringOrDefault(new ArmrRuleNotification(rule, rule.getMod().getId())), currentUser()));

		distributeNotification(notification, Optional.ofNullable(rule.getMod().getPolicy().getTeam()));
		saveApplicationActivity(rule, notification);
	}

	/**
	 * Sends an event alert notification via the selected methods
	 */
	public void sendEventAlertNotification(EventAlert alert, ArmrSeverity severity, Set<EventAlertSettingMethod> methods) {
		// The severity comes from the caller, not from the configured table, and no creating user
		// is stored. The alert itself is the payload.
		final Notification notification = repository
				.save(new Notification(NotificationType.EVENT_ALERT, severity, alert.getId(), CustomSerializer.toJsonStringOrDefault(alert), null));

		// Process websocket and email notifications together
		List<UserAccount> emailRecipients = new ArrayList<>();
		// Every recipient gets an envelope and a websocket push. Email is added only when EMAIL is
		// among the chosen methods and the user has opted in. The alert's instance must have an
		// application, because its team is read directly.
		for (UserAccount subscriber : getNotificationRecipients(NotificationType.EVENT_ALERT, Optional.ofNullable(alert.getInstance().getApplication().getTeam()))) {
			sendWebsocketNotification("/topic/%s/notifications/" + subscriber.getId(), envelopeRepository.save(new Envelope(notification, subscriber)));
			if (methods.contains(EventAlertSettingMethod.EMAIL) && subscriber.isEventAlertEmailSubscription()) {
				emailRecipients.add(subscriber);
			}
		}
		// The email goes out once for the whole batch. Any exception is logged, so the activity
		// row and webhook below still run.
		if (emailRecipients.size() > 0) {
			try {
				emailService.sendEventAlertEmail(alert, emailRecipients);
			} catch (Exception e) {
				LOG.error(String.format("Event alert %s could not be sent.", alert), e);
			}
		}

		// Save application activity
		activityRepository.save(new ApplicationActivity(notification, alert.getInstance().getApplication()));

		// Send webhook notification
		if (methods.contains(EventAlertSettingMethod.WEBHOOK)) {
			// The webhook does not depend on recipients, so it fires even when nobody received a
			// websocket push.
			try {
				webhookSenderService.sendEventAlert(alert);
			} catch (Exception e) {
				LOG.error(String.format("Event alert %s could not be sent.", alert), e);
			}
		}
	}

	public void sendPolicyRulesUpdatedNotification(Policy policy, Set<Integer> ruleIds, boolean enabled) {
		// Example: enabled true gives ARMR_RULES_ENABLED and false gives ARMR_RULES_DISABLED. The
		// rule ids travel in the payload with the policy.
		final NotificationType notificationType = enabled ? NotificationType.ARMR_RULES_ENABLED : NotificationType.ARMR_RULES_DISABLED;
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), policy.getId(),
				CustomSerializer.toJsonStringOrDefault(new PolicyRulesUpdatedNotification(policy, ruleIds)), currentUser()));

		distributeNotification(notification, Optional.ofNullable(policy.getTeam()));
		saveApplicationActivity(policy, notification);
	}

	public void sendInstanceAutoPurgeNotification(Instance instance) {
		final NotificationType notificationType = NotificationType.INSTANCE_DELETED;
		// No creating user is recorded and no team is passed, so only permission-based recipients
		// get envelopes, and no activity row is saved.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), instance.getId(),
				CustomSerializer.toJsonStringOrDefault(instance), null));

		for (final UserAccount subscriber : getNotificationRecipients(notificationType)) {
			sendWebsocketNotification("/topic/%s/notifications/" + subscriber.getId(), envelopeRepository.save(new Envelope(notification, subscriber)));
		}
	}

	public void sendEventAlertErrorNotification(EventAlertSetting alertSetting, String error) {
		// Send email notification
		List<UserAccount> emailRecipients = new ArrayList<>();
		// No Notification or Envelope is saved here; only the email and webhook paths run, chosen
		// by the alert setting's methods. Email recipients are all EVENT_ALERT recipients,
		// regardless of team, who have opted into alert emails.
		if (alertSetting.getMethods().contains(EventAlertSettingMethod.EMAIL)) {
			for (UserAccount subscriber : getNotificationRecipients(NotificationType.EVENT_ALERT)) {
				if (subscriber.isEventAlertEmailSubscription()) {
					emailRecipients.add(subscriber);
				}
			}
		}
		if (emailRecipients.size() > 0) {
			try {
				// The setting's own severity, not the configured one, is passed to both channels.
				emailService.sendEventAlertErrorEmail(alertSetting.getSeverity(), error, emailRecipients);
			} catch (Exception e) {
				LOG.error("Event alert error could not be sent.", e);
			}
		}

		// Send webhook notification
		if (alertSetting.getMethods().contains(EventAlertSettingMethod.WEBHOOK)) {
			try {
				webhookSenderService.sendEventAlertError(alertSetting.getSeverity(), error);
			} catch (Exception e) {
				LOG.error("Event alert error could not be sent.", e);
			}
		}
	}

	public void sendDiscoveryUpdatedNotification(NotificationType notificationType) {
		// Neither a reference id nor a payload is set, so the type alone tells the receiver what
		// changed.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), null, null, currentUser()));
		distributeNotification(notification);
	}

	public void sendDiscoveryApplicationsUpdatedNotification(List<Application> applications, NotificationType notificationType) {
		// The payload lists application ids, and one activity row per application follows
		// distribution.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), null,
				CustomSerializer.toJsonStringOrDefault(new ApplicationIdsNotification(applications.stream().map(Application::getId).toList())), currentUser()));
		distributeNotification(notification);

		for (Application application : applications) {
			activityRepository.save(new ApplicationActivity(notification, application));
		}
	}

	public void sendArmrPushNotification(ArmrPushPolicy armrPushPolicy) {
		// Recipients are whoever would receive ARMR_MODS_CREATED notifications. No Notification
		// row or Envelope is created, only the email.
		List<UserAccount> emailRecipients = getNotificationRecipients(NotificationType.ARMR_MODS_CREATED);
		if (emailRecipients.size() > 0) {
			try {
				emailService.sendArmrPushEmail(armrPushPolicy, emailRecipients);
			} catch (Exception e) {
				LOG.error("Error sending ARMR push email", e);
			}
		}
	}

	public void sendUserTeamsUpdatedNotification(UserAccount user) {
		final NotificationType notificationType = NotificationType.USER_TEAMS_UPDATED;
		// The payload is serialized with the Detailed view. Each team role becomes a
		// TeamRoleWithPermissions that carries the values of the role's permissions.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), user.getId(),
				CustomSerializer.toJsonStringOrDefault(Views.Detailed.class, new UserTeamsNotification(user.getTeamRoles().stream()
						.map(teamRole -> new TeamRoleWithPermissions(teamRole.getTeam().getId(), teamRole.getUserAccount().getId(), teamRole.getRole(),
								teamRole.getRole().getPermissions().stream().map(permission -> permission.getPermission()).toList()))
						.toList())),
				currentUser()));

		// Only the affected user gets an envelope; recipient selection is bypassed.
		sendWebsocketNotification("/topic/%s/notifications/" + user.getId(), envelopeRepository.save(new Envelope(notification, user)));
	}

	public void sendTeamNotification(Team team, NotificationType notificationType) {
		// The team serves both as the payload and as the team for recipient selection.
		sendNotification(team, notificationType, Optional.of(team));
	}

	public void sendApplicationNotification(Application application, NotificationType notificationType) {
		sendNotification(application, notificationType, Optional.ofNullable(application.getTeam()));
	}

	public void sendInstanceNotification(Instance instance, NotificationType type) {
		// An instance without an application yields no team, so only permission-based recipients
		// are reached.
		sendNotification(instance, type, instance.getApplication() != null ? Optional.ofNullable(instance.getApplication().getTeam()) : Optional.empty());
	}

	public void sendTeamUsersAddedNotification(Team team, List<TeamRole> addedUsers) {
		// Each added role is flattened to team id, user id and role, without the permission list
		// that sendUserTeamsUpdatedNotification includes.
		final NotificationType notificationType = NotificationType.TEAM_USERS_ADDED;

		// Mapping from TeamRole to TeamRoleWithPermissions with user account id
		List<TeamRoleWithPermissions> teamUserRoles = addedUsers.stream()
				.map(addedUser -> new TeamRoleWithPermissions(team.getId(), addedUser.getUserAccount().getId(), addedUser.getRole()))
				.toList();

		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), team.getId(),
				CustomSerializer.toJsonStringOrDefault(new TeamUsersUpdatedNotification(team, teamUserRoles)), currentUser()));
		// Distributed without a team, so recipients depend only on the type's permission.
		distributeNotification(notification);
	}

	public void sendTeamUsersRemovedNotification(Team team, Set<Integer> userIds) {
		final NotificationType notificationType = NotificationType.TEAM_USERS_REMOVED;
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), team.getId(),
				CustomSerializer.toJsonStringOrDefault(new TeamUsersUpdatedNotification(team, userIds)), currentUser()));
		// As with additions, no team is passed, so recipients come from the permission check
		// alone.
		distributeNotification(notification);
	}

	public void sendTeamUsersUpdatedNotification(Team team, UserAccount user, UserRole role) {
		final NotificationType notificationType = NotificationType.TEAM_USERS_UPDATED;
		// The payload holds a single TeamRoleWithPermissions for the changed user.
		final Notification notification = repository.save(new Notification(notificationType, getNotificationSeverityOrDefault(notificationType), team.getId(),
				CustomSerializer.toJsonStringOrDefault(new TeamUsersUpdatedNotification(team, new TeamRoleWithPermissions(team.getId(), user.getId(), role))), currentUser()));
		distributeNotification(notification);
	}

}
