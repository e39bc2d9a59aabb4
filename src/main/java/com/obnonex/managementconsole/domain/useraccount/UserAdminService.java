/*
 * Administers console user accounts inside a transaction: creating them, updating them field by
 * field, listing them and soft-deleting them. Each public operation loads or builds a UserAccount
 * and checks that username and email are unique among non-deleted accounts. It then applies the
 * changes, records the action through UserActionLogger and sends a NotificationService
 * notification wrapped in UserUpdateData. Password changes go through PasswordValidatorService for
 * complexity and reuse checks, and the outgoing hash is saved to the history table before the new
 * one is set. Updates and deletes only see accounts that are not deleted and have no instanceId.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.GroupValidator;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.systemsetting.SamlUserProvisioningMode;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.userpassword.PasswordHistory;
import com.obnonex.managementconsole.domain.userpassword.PasswordHistoryRepository;
import com.obnonex.managementconsole.domain.userpassword.PasswordValidatorService;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserAdminService extends BaseCrudService<UserAccount, UpdateUserAccountRequest, UserAccountRepository> {

    private static final Logger LOG = LoggerFactory.getLogger(UserAdminService.class);

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private PasswordHistoryRepository passwordHistoryRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private PasswordValidatorService passwordValidatorService;

    @Autowired
    private UserActionLogger<UserAccount> logger;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private EmailService emailService;

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private UserRoleRepository userRoleRepository;

    /**
     * Builds and saves a new account from the request's required fields; each Optional.get()
     * throws NoSuchElementException when its field is absent. Username and email are rejected if
     * any non-deleted account already has them, ignoring letter case.
     */
    public UserAccount createUiUserAccount(CreateUserAccountRequest request) {
        validateUniqueUsername(request.getUsername().get());

        UserAccount user = new UserAccount();
        user.setAuthenticationType(request.getAuthenticationType());
        user.setUsername(request.getUsername().get());
        validateUniqueEmail(request.getEmail().get());
        user.setEmail(request.getEmail().get());
        user.setRole(getUserRole(request.getRoleId().get()));

        request.getFirstName().ifPresent(firstname -> user.setFirstName(firstname));
        request.getLastName().ifPresent(lastName -> user.setLastName(lastName));

        // Submit groups to GroupValidator with relevant interfaces to validate
        if (!user.getAuthenticationType().equals(AuthenticationType.DATABASE)) {
            // LDAP accounts must carry a userDn, so the mandatory-field group check runs before
            // that value is read.
            if (user.getAuthenticationType().equals(AuthenticationType.LDAP)) {
                GroupValidator.validateFields(request, ErrorCode.MANDATORY_FIELD,
                    BaseUserAccountRequest.LdapUserMandatoryFields.class);
                user.setUserDn(request.getUserDn().get());
            } else if (user.getAuthenticationType().equals(AuthenticationType.SAML)) {
            }
        }

        UserAccount savedUser = repository.save(user);
        // The new account fills the original slot and updated is null, because creation has no
        // before state; getId on the payload then returns the saved id.
        UserUpdateData notificationData = new UserUpdateData(savedUser, null);

        logger.logEntityCreated(LOG, savedUser);
        notificationService.sendNotification(notificationData, NotificationType.USER_CREATED);

        return savedUser;
    }

    /**
     * Resolves a role id to its UserRole, or throws ResourceNotFoundException when no role has
     * that id.
     */
    private UserRole getUserRole(Integer roleId) {
        return userRoleRepository.findById(roleId)
            .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", roleId)));
    }

    /**
     * Throws DuplicatedEntityException when a non-deleted account already uses this username in
     * any letter case, so a soft-deleted account's name can be reused.
     */
    private void validateUniqueUsername(String username) {
        if (loadUserByUsernameNoAuth(username).isPresent()) {
            throw new DuplicatedEntityException(ErrorCode.USERNAME_EXISTS,
                    String.format("Username '%s' already exists.", username));
        }
    }

    /**
     * Only accounts that are not soft-deleted and have a null instanceId can be viewed, updated or
     * deleted through this service; all others read as absent.
     */
    @Override
    public Optional<UserAccount> loadToViewOrUpdate(Integer id) {
        return repository.findByIdAndDeletedFalseAndInstanceIdIsNull(id);
    }

    /**
     * Applies only the fields present in the request, then logs old and new values and sends a
     * USER_UPDATED notification. The loaded entity is changed in place and returned, and no save
     * call is made here.
     */
    public UserAccount updateUiUser(Integer userId, UpdateUserAccountRequest request) {
        UserAccount existing = loadToViewOrUpdate(userId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", userId)));

        // Built before any setter runs, so it can serve as the before state for the change log and
        // the notification.
        UserAccount original = new UserAccount(existing);

        request.getEventAlertEmailSubscription().ifPresent(eventAlertEmailSubscription -> {
            existing.setEventAlertEmailSubscription(eventAlertEmailSubscription);

            // Turning the subscription off sends an unsubscribe email; a failure there is logged
            // and swallowed, so the rest of the update still applies.
            if (!existing.isEventAlertEmailSubscription()) {
                try {
                    emailService.sendEventAlertUnsubscribeEmail(existing);
                } catch (Exception ex) {
                    LOG.error(String.format("Error sending event alert unsubscribe email to %s.", existing));
                }
            }
        });

        request.getEnabled().ifPresent(enabled -> {
            // A user cannot change their own enabled flag: when the account being edited is the
            // logged-in user, the value is ignored without error.
            UserAccount loggedInUser = auditorService.getCurrentAuditor().get().getUserAccount();
            if (!existing.equals(loggedInUser)) {
                existing.setEnabled(enabled);
            }
        });

        // SAML users are only editable here when saml provisioning mode is "users preconfigured"
        if (existing.getAuthenticationType() != AuthenticationType.SAML ||
                systemSettingService.loadSamlSettings()
                    .getUserProvisioningMode() == SamlUserProvisioningMode.USERS_PRECONFIGURED) {

            // When the SAML condition above is false, every field in this block is skipped
            // silently, leaving only the subscription and enabled changes.
            request.getUsername().ifPresent(username -> {
                // The uniqueness check runs only when the value differs in more than letter case,
                // so resubmitting the current username or changing its case does not collide with
                // the account itself.
                if (!existing.getUsername().equalsIgnoreCase(username)) {
                    validateUniqueUsername(username);
                }
                existing.setUsername(username);
            });
            request.getEmail().ifPresent(email -> {
                // A null current email always counts as a change, so the first email given to an
                // account is still checked for uniqueness; a change of letter case alone is not.
                if (existing.getEmail() == null || !existing.getEmail().equalsIgnoreCase(email)) {
                    validateUniqueEmail(email);
                }
                existing.setEmail(email);
            });
            // In multi-tenant mode a requested password is ignored.
            if (!multiTenancyService.isMultiTenantMode()) {
                request.getPassword().ifPresent(password -> {
                    // Order matters here. Validation throws before anything is written, and
                    // savePasswordHistory must read the old hash and creation date before the next
                    // two lines overwrite them.
                    validatePasswordComplexityAndHistory(password, existing);
                    savePasswordHistory(existing);
                    existing.setPassword(passwordEncoder.encode(password));
                    existing.setPasswordCreationDate(ZonedDateTime.now());
                });
            }
            request.getFirstName().ifPresent(firstName -> existing.setFirstName(firstName));
            request.getLastName().ifPresent(lastName -> existing.setLastName(lastName));
            // An unknown role id throws ResourceNotFoundException and aborts the update.
            request.getRoleId().ifPresent(roleId -> existing.setRole(getUserRole(roleId)));
            request.getUserDn().ifPresent(userDn -> existing.setUserDn(userDn));
        }

        logger.logEntityUpdatedWithNewValues(LOG, original.logExtraFields(), existing.logExtraFields());
        notificationService.sendNotification(new UserUpdateData(original, existing), NotificationType.USER_UPDATED);
        return existing;
    }

    /**
     * Applies the same rule as validateUniqueUsername to email: letter case is ignored, and
     * soft-deleted accounts are not counted.
     */
    private void validateUniqueEmail(String email) {
        if (loadUserByEmail(email).isPresent()) {
            throw new DuplicatedEntityException(ErrorCode.EMAIL_EXISTS,
                    String.format("Email '%s' already exists.", email));
        }
    }

    /**
     * Collects the complexity errors and at most one history error into one set, then throws a
     * single ValidationException so the caller sees every failed rule at once. For example, a
     * too-short password that was also used recently yields two errors.
     */
    private void validatePasswordComplexityAndHistory(String password, UserAccount user) {
        SecuritySettings settings = systemSettingService.loadSecuritySettings();
        Set<ValidationError> errors = passwordValidatorService.validatePasswordComplexity(settings.getPasswordValidation(), password);
        passwordValidatorService.validatePasswordHistory(settings, password, user).ifPresent(historyError -> errors.add(historyError));

        if (!errors.isEmpty()) {
            throw new ValidationException(errors);
        }
    }

    /**
     * Stores the account's current hash and its creation date as a history row keyed by the user
     * id; it must run before the password is replaced.
     */
    private void savePasswordHistory(UserAccount user) {
        PasswordHistory history = new PasswordHistory();
        history.setUserAccountId(user.getId());
        history.setPassword(user.getPassword());
        history.setPasswordCreationDate(user.getPasswordCreationDate());

        passwordHistoryRepository.save(history);
    }

    public List<UserAccount> getAll() {
        return repository.findAllByDeletedFalseAndInstanceIdIsNull();
    }

    /**
     * A null username throws UsernameNotFoundException instead of reaching the query; the lookup
     * ignores case and skips soft-deleted accounts.
     */
    private Optional<UserAccount> loadUserByUsernameNoAuth(String username) {
        if (username == null) {
            String errorMessage = "loadUserByUsernameNoAuth failed, username is required.";
            LOG.error(errorMessage);
            throw new UsernameNotFoundException(errorMessage);
        }

        return repository.findByUsernameIgnoreCaseAndDeletedFalse(username);
    }

    /**
     * A null email throws ResourceNotFoundException before any query runs; the lookup ignores case
     * and skips soft-deleted accounts.
     */
    private Optional<UserAccount> loadUserByEmail(String email) {
        LOG.debug("Loading user of email '{}'.", email);
        if (email == null) {
            String errorMessage = "loadUserByEmail failed, email is required.";
            LOG.error(errorMessage);
            throw new ResourceNotFoundException(errorMessage);
        }

        return repository.findByEmailIgnoreCaseAndDeletedFalse(email);
    }

    /**
     * Soft delete: the account is flagged deleted and its team links are cleared instead of the
     * row being removed, so loadToViewOrUpdate and getAll stop returning it.
     */
    @Override
    public void delete(Integer userId) {
        UserAccount user = loadToViewOrUpdate(userId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", userId)));
        user.setDeleted(true);
        user.clearTeams();

        logger.logEntityDeleted(LOG, user.logExtraFields());

        BaseEntity<Integer> notificationData = new UserUpdateData(user, null);
        notificationService.sendNotification(notificationData, NotificationType.USER_DELETED);
    }
}
