package com.obnonex.managementconsole.domain.accesskey;

import com.obnonex.managementconsole.domain.TeamAssignmentRequest;

import java.time.ZonedDateTime;
import java.util.Optional;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Request class for creating/updating an access-key.
 * Received from the frontend.
 */
public class AccessKeyRequest extends TeamAssignmentRequest {

    /**
     * Primitive with a default of true, so a request body without this field enables the key.
     */
    private boolean enabled = true; // The enabled status of the access key. Default = Enabled

    /**
     * Parsed as an ISO date-time; when omitted it stays null, which update treats as "no expiry".
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private ZonedDateTime expirationDate;  // When this access key is set to expire.

    /**
     * Get the enabled status of this access key
     * @return the enabled status of this access key
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the enabled status of this access key.
     * @param enabled the enabled status of this access key
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns an an Optional of the expiration date, or an empty Optional.
     * @return the expiration date of this access key if present.
     */
    // Used to check whether we are setting the expiration date to null.
    // See the 'updateFields' method in AccessKeyService
    public Optional<ZonedDateTime> getExpirationDate() { return Optional.ofNullable(expirationDate); }

    /**
     * Set the expiration date of this access key
     * @param expirationDate the expiration date of this access key
     */
    public void setExpirationDate(ZonedDateTime expirationDate) {
        this.expirationDate = expirationDate;
    }
}
