/*
 * Checks user passwords against the security settings: whether a password has expired or is due a
 * reminder, whether a candidate meets the complexity rules, and whether it repeats a recent
 * password. Expiry is counted in days from the account's passwordCreationDate, and a null period
 * in the settings turns that check off. History checks compare the candidate with stored hashes
 * through PasswordEncoder.matches, using the newest PasswordHistoryRepository rows plus the
 * account's current hash. Complexity results come back as a mutable set, so callers can add
 * further errors.
 */
package com.obnonex.managementconsole.domain.userpassword;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.domain.systemsetting.PasswordValidation;
import com.obnonex.managementconsole.domain.systemsetting.PasswordValidationType;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PasswordValidatorService {

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private PasswordHistoryRepository passwordHistoryRepository;

    @Autowired
    private SystemSettingService systemSettingService;

    /**
     * A null expiration period means passwords never expire. For example, a period of 90 and a
     * password set 100 days ago give an expiration date 10 days in the past, so the result is
     * true.
     */
    public boolean isPasswordExpired(SecuritySettings settings, UserAccount user) {
        Integer expirationPeriod = settings.getPasswordExpirationPeriod();
        if (expirationPeriod == null) {
            return false;
        } else {
            ZonedDateTime expirationDate = getPasswordExpirationDate(user, expirationPeriod);
            return expirationDate.isBefore(ZonedDateTime.now());
        }
    }

    private ZonedDateTime getPasswordExpirationDate(UserAccount user, Integer expirationPeriod) {
        return user.getPasswordCreationDate().plusDays(expirationPeriod);
    }

    /**
     * Unlike isPasswordExpired, this loads the settings itself. The reminder window opens
     * reminderPeriod days before expiry: with period 90, reminder 14 and a password set 80 days
     * ago, the reminder date was 4 days ago, so it returns true. It also stays true after expiry.
     */
    public boolean isPasswordExpirationReminderNeeded(UserAccount user) {
        SecuritySettings settings = systemSettingService.loadSecuritySettings();

        Integer expirationPeriod = settings.getPasswordExpirationPeriod();
        Integer reminderPeriod = settings.getPasswordExpirationReminderPeriod();

        if (expirationPeriod == null || reminderPeriod == null) {
            return false;
        } else {
            ZonedDateTime expirationDate = getPasswordExpirationDate(user, expirationPeriod);
            ZonedDateTime reminderDate = expirationDate.minusDays(reminderPeriod);
            return reminderDate.isBefore(ZonedDateTime.now());
        }
    }

    /**
     * STATIC_OPTIONS applies the individual rule flags; any other validation type falls back to
     * the regular expression.
     */
    public Set<ValidationError> validatePasswordComplexity(PasswordValidation passwordValidation, String password) {
        return passwordValidation.getPasswordValidationType() == PasswordValidationType.STATIC_OPTIONS
                ? validateStaticOptions(passwordValidation, password)
                : validateRegEx(passwordValidation, password);
    }

    /**
     * Each rule is checked on its own and every failure is added, so one password can yield
     * several errors. Flags that are null count as not required.
     */
    private Set<ValidationError> validateStaticOptions(PasswordValidation passwordValidation, String password) {
        Set<ValidationError> errors = new HashSet<>();
        Integer minLength = passwordValidation.getMinPasswordLength();
        if (password.length() < minLength) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_LENGTH_MIN, minLength));
        }

        boolean uppercaseRequired = (passwordValidation.getPasswordUppercaseRequired() != null &&
                passwordValidation.getPasswordUppercaseRequired());
        // A password equal to its lowercase form has no uppercase letters, for example "abc1!";
        // the lowercase check below mirrors this.
        if (uppercaseRequired && password.equals(password.toLowerCase())) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_UPPERCASE));
        }

        boolean lowercaseRequired = (passwordValidation.getPasswordLowercaseRequired() != null &&
                passwordValidation.getPasswordLowercaseRequired());
        if (lowercaseRequired && password.equals(password.toUpperCase())) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_LOWERCASE));
        }

        boolean numericRequired = (passwordValidation.getPasswordNumericRequired() != null &&
                passwordValidation.getPasswordNumericRequired());
        // Only the ASCII digits 0 to 9 satisfy the numeric rule.
        if (numericRequired && StringUtils.containsNone(password, new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'})) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_NUMERIC));
        }

        boolean specialRequired = (passwordValidation.getPasswordSpecialRequired() != null &&
                passwordValidation.getPasswordSpecialRequired());
        // A password made only of letters and digits lacks a special character. Commons-lang
        // treats an empty string as not alphanumeric, so this rule alone does not reject an empty
        // password.
        if (specialRequired && StringUtils.isAlphanumeric(password)) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_SPECIAL));
        }

        return errors;
    }

    private Set<ValidationError> validateRegEx(PasswordValidation passwordValidation, String password) {
        Set<ValidationError> errors = new HashSet<>();
        // String.matches requires the whole password to match the pattern, not just part of it.
        if (!password.matches(passwordValidation.getPasswordRegEx())) {
            errors.add(new ValidationError(ErrorCode.PASSWORD_PATTERN));
        }
        return errors;
    }

    /**
     * Accounts with no current hash, and settings with no history count, skip the check. The first
     * stored hash that matches the candidate ends the loop with a PASSWORD_HISTORY error carrying
     * the configured count.
     */
    public Optional<ValidationError> validatePasswordHistory(SecuritySettings settings, String password, UserAccount user) {
        if (user.getPassword() == null) {
            return Optional.empty();
        }

        Integer uniqueHistoryCount = settings.getUniquePasswordHistoryCount();
        if (uniqueHistoryCount == null) {
            return Optional.empty();
        }
        List<String> previousPasswords = loadPreviousPasswords(user, uniqueHistoryCount);

        for (String previousPassword : previousPasswords) {
            if (passwordEncoder.matches(password, previousPassword)) {
                return Optional.of(new ValidationError(ErrorCode.PASSWORD_HISTORY, uniqueHistoryCount));
            }
        }
        return Optional.empty();
    }

    /**
     * Fetches the uniqueHistoryCount newest history rows by passwordCreationDate and appends the
     * current hash, which is written to history only after a change succeeds. For example, a count
     * of 3 compares the candidate against up to four hashes.
     */
    private List<String> loadPreviousPasswords(UserAccount user, Integer uniqueHistoryCount) {
        Pageable topResults = PageRequest.of(0, uniqueHistoryCount,
                Sort.Direction.DESC, "passwordCreationDate");
        List<PasswordHistory> historyList = passwordHistoryRepository.findByUserAccountId(user.getId(), topResults);

        List<String> previousPasswords = historyList.stream().map(history -> history.getPassword()).collect(Collectors.toList());
        previousPasswords.add(user.getPassword());
        return previousPasswords;
    }

    /**
     * Skips the first character of the stored hash and tests whether the rest begins with sha256.
     */
    public boolean isEncoderDeprecated(UserAccount user) {
        return user.getPassword().substring(1).startsWith("sha256");
    }

}
