/*
 * Response body pairing an application's key with its enabled flag for the application-key
 * endpoints. The key has no setter, so it is fixed at construction.
 */
package com.obnonex.managementconsole.domain.application;

public class ApplicationKey {

    private boolean appKeyEnabled;
    private String applicationKey;

    public ApplicationKey(boolean appKeyEnabled, String applicationKey) {
        this.appKeyEnabled = appKeyEnabled;
        this.applicationKey = applicationKey;
    }

    public boolean isAppKeyEnabled() {
        return appKeyEnabled;
    }

    public void setAppKeyEnabled(boolean appKeyEnabled) {
        this.appKeyEnabled = appKeyEnabled;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

}
