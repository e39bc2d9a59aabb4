/*
 * Immutable login lockout configuration, built by Jackson through the annotated constructor. Bean
 * Validation checks it in two steps. First, enabled must be present. Second, isValid, an
 * @AssertTrue property, requires positive attempt and duration values, but only when protection is
 * on.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

public class LoginProtection {

    @NotNull
    private final Boolean enabled;
    private final Integer maxAttempts;
    private final Integer lockoutDuration;

    @JsonCreator
    public LoginProtection(
            @JsonProperty("enabled") Boolean enabled,
            @JsonProperty("maxAttempts") Integer maxAttempts,
            @JsonProperty("lockoutDuration") Integer lockoutDuration) {
        this.enabled = enabled;
        this.maxAttempts = maxAttempts;
        this.lockoutDuration = lockoutDuration;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public Integer getMaxAttempts() {
        return maxAttempts;
    }

    public Integer getLockoutDuration() {
        return lockoutDuration;
    }

    @JsonIgnore
    @AssertTrue
    public boolean isValid() {
        // A null enabled is left to its @NotNull check, which runs as well.
        if (Boolean.TRUE.equals(enabled)) {
            return maxAttempts != null && maxAttempts > 0
                && lockoutDuration != null && lockoutDuration > 0;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        // isEnabled returns the Boolean itself, so a null prints as null.
        sb.append("[enabled=").append(isEnabled());
        sb.append(", maxAttempts=").append(getMaxAttempts());
        sb.append(", lockoutDuration=").append(getLockoutDuration());
        sb.append("]");
        return sb.toString();
    }

}
