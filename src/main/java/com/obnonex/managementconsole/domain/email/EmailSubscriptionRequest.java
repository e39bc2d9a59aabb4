package com.obnonex.managementconsole.domain.email;

import jakarta.validation.constraints.NotBlank;

/**
 * The token of an alert e-mail's unsubscribe link, and whether to subscribe again (true) or unsubscribe.
 */
public class EmailSubscriptionRequest {

    @NotBlank
    private String token;

    private boolean subscribeRequest;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSubscribeRequest() {
        return subscribeRequest;
    }

    public void setSubscribeRequest(boolean subscribeRequest) {
        this.subscribeRequest = subscribeRequest;
    }
}
