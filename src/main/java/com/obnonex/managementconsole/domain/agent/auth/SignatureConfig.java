/*
 * The one signature scheme that V2 agent onboarding uses (the README tells agent writers how to sign).
 */
package com.obnonex.managementconsole.domain.agent.auth;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SignatureConfig {

    public String getAuthHeaderName() {
        return "Authorization";
    }

    public String getDateHeaderName() {
        return "X-Obx-Date";
    }

    public List<String> getRequiredSignedHeaders() {
        return List.of("host", "x-obx-date");
    }

    public List<String> getSupportedHashAlgorithms() {
        return List.of("SHA256", "SHA512");
    }

    public int getClockSkewInSecs() {
        return 300;
    }

    public String getCredentialScope() {
        return "agents/obx1_request";
    }
}
