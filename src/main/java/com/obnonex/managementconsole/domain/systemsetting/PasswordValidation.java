/*
 * Password policy settings that Jackson builds through the annotated constructor. Jackson then
 * fills in passwordRegEx through its setter, because the regex is not a constructor argument. Bean
 * Validation checks that every option is present and that the minimum length is at least 8.
 * isValid adds a cross-field rule: choosing REG_EX requires a non-blank pattern that compiles. The
 * character-class flags are stored and must be present whichever type is chosen.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PasswordValidation {

    @NotNull
    private final PasswordValidationType passwordValidationType;
    @Min(8)
    @NotNull
    private final Integer minPasswordLength;
    @NotNull
    private final Boolean passwordUppercaseRequired;
    @NotNull
    private final Boolean passwordLowercaseRequired;
    @NotNull
    private final Boolean passwordNumericRequired;
    @NotNull
    private final Boolean passwordSpecialRequired;
    /**
     * Not final and not in the creator, so it is the only value that can change after
     * construction.
     */
    private String passwordRegEx;

    @JsonCreator
    public PasswordValidation(
            @JsonProperty("passwordValidationType") PasswordValidationType passwordValidationType,
            @JsonProperty("minPasswordLength") Integer minPasswordLength,
            @JsonProperty("passwordUppercaseRequired") Boolean passwordUppercaseRequired,
            @JsonProperty("passwordLowercaseRequired") Boolean passwordLowercaseRequired,
            @JsonProperty("passwordNumericRequired") Boolean passwordNumericRequired,
            @JsonProperty("passwordSpecialRequired") Boolean passwordSpecialRequired) {
        this.passwordValidationType = passwordValidationType;
        this.minPasswordLength = minPasswordLength;
        this.passwordUppercaseRequired = passwordUppercaseRequired;
        this.passwordLowercaseRequired = passwordLowercaseRequired;
        this.passwordNumericRequired = passwordNumericRequired;
        this.passwordSpecialRequired = passwordSpecialRequired;
    }

    public PasswordValidationType getPasswordValidationType() {
        return passwordValidationType;
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public Boolean getPasswordUppercaseRequired() {
        return passwordUppercaseRequired;
    }

    public Boolean getPasswordLowercaseRequired() {
        return passwordLowercaseRequired;
    }

    public Boolean getPasswordNumericRequired() {
        return passwordNumericRequired;
    }

    public Boolean getPasswordSpecialRequired() {
        return passwordSpecialRequired;
    }

    public String getPasswordRegEx() {
        return passwordRegEx;
    }

    public void setPasswordRegEx(String passwordRegEx) {
        this.passwordRegEx = passwordRegEx;
    }

    @JsonIgnore
    @AssertTrue
    public boolean isValid() {
        if (passwordValidationType == PasswordValidationType.REG_EX) {
            // Trimming makes a whitespace-only pattern such as "   " count as missing.
            if (passwordRegEx == null || passwordRegEx.trim().length() == 0) {
                return false;
            } else {
                try {
                    // Compiled only to test the syntax, then discarded. For example, "[a-z" throws
                    // PatternSyntaxException and the settings are rejected, while "^.{10,}$"
                    // passes.
                    Pattern.compile(passwordRegEx);
                } catch (PatternSyntaxException e) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[passwordValidationType=").append(getPasswordValidationType().name());
        sb.append(", minPasswordLength=").append(getMinPasswordLength());
        sb.append(", passwordUppercaseRequired=").append(getPasswordUppercaseRequired());
        sb.append(", passwordLowercaseRequired=").append(getPasswordLowercaseRequired());
        sb.append(", passwordNumericRequired=").append(getPasswordNumericRequired());
        sb.append(", passwordSpecialRequired=").append(getPasswordSpecialRequired());
        sb.append(", passwordRegEx=").append(getPasswordRegEx());
        sb.append("]");
        return sb.toString();
    }

}
