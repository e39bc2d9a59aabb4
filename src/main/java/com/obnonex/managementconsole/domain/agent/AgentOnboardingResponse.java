package com.obnonex.managementconsole.domain.agent;

/**
 * The agent's credentials: its node id and the password, which is shown only here.
 */
public class AgentOnboardingResponse {

    private Integer nodeId;
    private String password;

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
