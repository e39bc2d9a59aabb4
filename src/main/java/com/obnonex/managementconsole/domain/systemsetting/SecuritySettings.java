/*
 * Mutable holder of the security settings, checked by Bean Validation. @Valid cascades into the
 * nested login protection and password validation objects, so their own constraints are checked
 * too. The setters check nothing, so limits hold only once a validator runs.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

/**
 * Sign-in and password rules. Periods are in minutes for tokens and in days for passwords; a null
 * expiration period, reminder period or history count switches that rule off.
 */
public class SecuritySettings {

    /**
     * Must be present, and its own constraints are validated as well.
     */
    @Valid
    @NotNull
    private LoginProtection loginProtection;

    @Valid
    @NotNull
    private PasswordValidation passwordValidation;

    /**
     * A primitive, so it is false when never set.
     */
    private boolean mfaEnabled;

    /**
     * Lifetime of an access token; a refresh gives a new one.
     */
    @NotNull
    @Min(1)
    private Integer idleTokenTimeoutPeriod;

    /**
     * Lifetime of the refresh token, so of a session.
     */
    @NotNull
    @Min(1)
    private Integer absoluteTokenTimeoutPeriod;

    @Min(1)
    private Integer passwordExpirationPeriod;

    /**
     * Also optional; when set it must be at least 1, in days.
     */
    @Min(1)
    private Integer passwordExpirationReminderPeriod;

    /**
     * Optional; when set it must be at least 1, and null switches the history rule off.
     */
    @Min(1)
    private Integer uniquePasswordHistoryCount;

    public LoginProtection getLoginProtection() {
        return loginProtection;
    }

    public void setLoginProtection(LoginProtection loginProtection) {
        this.loginProtection = loginProtection;
    }

    public PasswordValidation getPasswordValidation() {
        return passwordValidation;
    }

    public void setPasswordValidation(PasswordValidation passwordValidation) {
        this.passwordValidation = passwordValidation;
    }

    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }

    public Integer getIdleTokenTimeoutPeriod() {
        return idleTokenTimeoutPeriod;
    }

    public void setIdleTokenTimeoutPeriod(Integer idleTokenTimeoutPeriod) {
        this.idleTokenTimeoutPeriod = idleTokenTimeoutPeriod;
    }

    public Integer getAbsoluteTokenTimeoutPeriod() {
        return absoluteTokenTimeoutPeriod;
    }

    public void setAbsoluteTokenTimeoutPeriod(Integer absoluteTokenTimeoutPeriod) {
        this.absoluteTokenTimeoutPeriod = absoluteTokenTimeoutPeriod;
    }

    public Integer getPasswordExpirationPeriod() {
        return passwordExpirationPeriod;
    }

    public void setPasswordExpirationPeriod(Integer passwordExpirationPeriod) {
        this.passwordExpirationPeriod = passwordExpirationPeriod;
    }

    public Integer getPasswordExpirationReminderPeriod() {
        return passwordExpirationReminderPeriod;
    }

    public void setPasswordExpirationReminderPeriod(Integer passwordExpirationReminderPeriod) {
        this.passwordExpirationReminderPeriod = passwordExpirationReminderPeriod;
    }

    public Integer getUniquePasswordHistoryCount() {
        return uniquePasswordHistoryCount;
    }

    public void setUniquePasswordHistoryCount(Integer uniquePasswordHistoryCount) {
        this.uniquePasswordHistoryCount = uniquePasswordHistoryCount;
    }
}
