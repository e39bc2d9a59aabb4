package com.obnonex.managementconsole.domain.agent;

/**
 * Onboarding body; adds only the optional application key to the shared agent fields.
 */
public class AgentOnboardingRequest extends BaseAgentRequest {

    /** Optional key of application the Agent should be registered with. */
    private String controllerKey;

    public String getControllerKey() {
        return controllerKey;
    }

    public void setControllerKey(String controllerKey) {
        this.controllerKey = controllerKey;
    }
}
