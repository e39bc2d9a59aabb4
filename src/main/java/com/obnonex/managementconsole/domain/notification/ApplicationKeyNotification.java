/*
 * Notification payload pairing an Application with an ApplicationKey. Both references are final
 * and kept as passed, so the pairing cannot change after construction.
 */
package com.obnonex.managementconsole.domain.notification;

import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationKey;

public class ApplicationKeyNotification {
    private final Application application;
    private final ApplicationKey applicationKey;

    public ApplicationKeyNotification(Application application, ApplicationKey applicationKey) {
        this.application = application;
        this.applicationKey = applicationKey;
    }

    public Application getApplication() {
        return application;
    }

    public ApplicationKey getApplicationKey() {
        return applicationKey;
    }
}
