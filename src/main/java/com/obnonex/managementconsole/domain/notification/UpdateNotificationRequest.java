/*
 * Request body for changing the viewed flag on a notification.
 */
package com.obnonex.managementconsole.domain.notification;

import jakarta.validation.constraints.NotNull;

public class UpdateNotificationRequest {
    @NotNull
    private Boolean viewed;

    public Boolean getViewed() {
        return viewed;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }
}
