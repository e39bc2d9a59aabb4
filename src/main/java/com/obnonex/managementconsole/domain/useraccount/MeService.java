/*
 * The signed-in user's own account, and the account jobs of people who cannot sign in: the look-up for the
 * sign-in, forgotten passwords, passwords set through an e-mailed or returned link token, and unlocking. A link
 * token is stored on the account (resetPasswordToken) when it is issued and cleared when it is used, so each works
 * once. New passwords keep to the security settings' complexity and history rules; the replaced hash goes to the
 * password history.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.JwtAuthenticatedSession;
import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidTokenException;
import com.obnonex.managementconsole.core.exception.PasswordComplexityException;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.login.BruteForceProtectionService;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.userpassword.PasswordHistory;
import com.obnonex.managementconsole.domain.userpassword.PasswordHistoryRepository;
import com.obnonex.managementconsole.domain.userpassword.PasswordValidatorService;

import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MeService extends BaseCrudService<UserAccount, UpdateMeRequest, UserAccountRepository>
        implements UserDetailsService {

    private static final Logger LOG = LoggerFactory.getLogger(MeService.class);

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private PasswordValidatorService passwordValidatorService;

    @Autowired
    private PasswordHistoryRepository passwordHistoryRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private JwtService jwtService;

    @Autowired
    private EmailService emailService;

    @Autowired
    private BruteForceProtectionService bruteForceProtectionService;

    /**
     * Only people's accounts that are not deleted.
     */
    @Override
    protected Optional<UserAccount> loadToViewOrUpdate(Integer id) {
        return repository.findByIdAndDeletedFalseAndInstanceIdIsNull(id);
    }

    /**
     * For the authentication manager: people's and agents' accounts.
     */
    @Override
    public UserAccount loadUserByUsername(String username) {
        return loadUserByUsernameNoAuth(username).orElseThrow(
                () -> new UsernameNotFoundException(String.format("Username '%s' doesn't exist.", username)));
    }

    /**
     * The account of that name in any letter case, unless deleted.
     */
    public Optional<UserAccount> loadUserByUsernameNoAuth(String username) {
        return repository.findByUsernameIgnoreCaseAndDeletedFalse(username);
    }

    /**
     * Re-hashes a legacy hash with the current encoder if the password fits it.
     */
    public void upgradeIfValidLegacyPassword(UserAccount user, String password) {
        if (passwordEncoder.matches(password, user.getPassword())) {
            user.setPassword(passwordEncoder.encode(password));
            repository.save(user);
        }
    }

    public boolean isValidPasswordToken(Integer userId, String token) {
        return loadToViewOrUpdate(userId).map(user -> token.equals(user.getResetPasswordToken())).orElse(false);
    }

    /**
     * The caller has checked the token; it is used up here.
     */
    public UserAccount setPassword(Integer userId, String token, String password) {
        final UserAccount user = load(userId);
        storePassword(user, password);
        user.setResetPasswordToken(null);
        return repository.save(user);
    }

    /**
     * Sends the reset link to a database account with that e-mail address; an unknown address is only logged.
     */
    public void sendForgotPasswordEmail(ForgotPasswordRequest request) {
        repository.findByEmailIgnoreCaseAndDeletedFalse(request.getEmail())
                .filter(user -> user.getAuthenticationType() == AuthenticationType.DATABASE)
                .ifPresentOrElse(user -> {
                    user.setResetPasswordToken(jwtService.obfuscatedTokenFor(user, TokenType.FORGOT_PASSWORD));
                    repository.save(user);
                    emailService.sendForgottenPasswordEmail(user.getFirstName(), user.getEmail(), user.getUsername(),
                            user.getResetPasswordToken());
                }, () -> LOG.info("No password reset for unknown e-mail '{}'.", request.getEmail()));
    }

    /**
     * Sends the unlock link to a person's account of that name; an unknown name is only logged.
     */
    public void requestAccountUnlock(String username) {
        loadUserByUsernameNoAuth(username).filter(user -> !user.isAgent()).ifPresentOrElse(user -> {
            user.setResetPasswordToken(jwtService.obfuscatedTokenFor(user, TokenType.UNLOCK_ACCOUNT));
            repository.save(user);
            emailService.sendUnlockAccountEmail(user);
        }, () -> LOG.info("No unlock for unknown user '{}'.", username));
    }

    public void unlockAccount(String token) throws InvalidTokenException {
        final DecodedJwt jwt = jwtService.decodeObfuscatedToken(token);
        final UserAccount user = loadToViewOrUpdate(jwt.getUserId())
                .filter(account -> token.equals(account.getResetPasswordToken()))
                .orElseThrow(() -> new InvalidTokenException(ErrorCode.TOKEN_UNKNOWN));
        if (jwt.getTokenType() != TokenType.UNLOCK_ACCOUNT) {
            throw new InvalidTokenException(ErrorCode.TOKEN_INVALID);
        }
        user.setResetPasswordToken(null);
        repository.save(user);
        bruteForceProtectionService.unlockAccount(user.getUsername(),
                systemSettingService.loadSecuritySettings().getLoginProtection());
    }

    public UserAccount getMe() {
        return currentUser().orElseThrow(() -> new BadCredentialsException("Session not found. Please login again."));
    }

    /**
     * The e-mail address must not be another account's.
     */
    public UserAccount updateMe(UpdateMeRequest request) {
        final UserAccount user = getMe();
        request.getEmail().ifPresent(email -> {
            repository.findByEmailIgnoreCaseAndDeletedFalse(email).filter(other -> !other.equals(user))
                    .ifPresent(other -> {
                        throw new DuplicatedEntityException(ErrorCode.EMAIL_EXISTS,
                                String.format("Email '%s' already exists.", email));
                    });
            user.setEmail(email);
        });
        request.getFirstName().ifPresent(user::setFirstName);
        request.getLastName().ifPresent(user::setLastName);
        return repository.save(user);
    }

    public void updateTheme(UpdateThemeRequest request) {
        final UserAccount user = getMe();
        user.setTheme(request.getTheme());
        repository.save(user);
    }

    /**
     * Null without a signed-in user. A wrong current password is a PASSWORD_INVALID error of the field
     * currentPassword.
     */
    public UserAccount changePassword(ChangePasswordRequest request) {
        final Optional<UserAccount> current = currentUser();
        if (current.isEmpty()) {
            return null;
        }
        final UserAccount user = current.get();
        if (!passwordEncoder.matches(request.getCurrentPassword(), user.getPassword())) {
            throw new ValidationException(Set.of(new ValidationError(ErrorCode.PASSWORD_INVALID, "currentPassword")));
        }
        storePassword(user, request.getNewPassword());
        return repository.save(user);
    }

    /**
     * Tokens are kept by no one but the client, so signing out is the client dropping them (MeController expires
     * the refresh cookie); it is logged here.
     */
    public void logout() {
        LOG.info("User '{}' signed out.", currentUser().map(UserAccount::getUsername).orElse(null));
    }

    public void updateEventAlertEmailSubscription(Integer userId, boolean subscribe) {
        final UserAccount user = load(userId);
        user.setEventAlertEmailSubscription(subscribe);
        repository.save(user);
    }

    private Optional<UserAccount> currentUser() {
        return auditorService.getCurrentAuditor().map(JwtAuthenticatedSession::getUserAccount);
    }

    private void storePassword(UserAccount user, String password) {
        final SecuritySettings settings = systemSettingService.loadSecuritySettings();
        final Set<ValidationError> errors =
                passwordValidatorService.validatePasswordComplexity(settings.getPasswordValidation(), password);
        passwordValidatorService.validatePasswordHistory(settings, password, user).ifPresent(errors::add);
        if (!errors.isEmpty()) {
            throw new PasswordComplexityException(errors);
        }
        if (user.getPassword() != null) {
            final PasswordHistory history = new PasswordHistory();
            history.setUserAccountId(user.getId());
            history.setPassword(user.getPassword());
            history.setPasswordCreationDate(user.getPasswordCreationDate());
            passwordHistoryRepository.save(history);
        }
        user.setPassword(passwordEncoder.encode(password));
        user.setPasswordCreationDate(ZonedDateTime.now());
    }
}
