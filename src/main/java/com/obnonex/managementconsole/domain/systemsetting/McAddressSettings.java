/*
 * Two host and port pairs, one named for the UI and one for agents. Each host is required and at
 * most 255 characters, and each port is required and within 0 to 65535. It is a plain mutable
 * bean: the no-argument constructor and setters let JSON binding fill it, and the four-argument
 * constructor sets everything at once.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

public class McAddressSettings {

    @NotNull
    @Size(max = 255)
    private String lbUiHost;
    /**
     * Both bounds are inclusive, so 0 and 65535 pass, while -1 or 65536 make the request invalid.
     */
    @Min(0L)
    @Max(65535L)
    @NotNull
    private Integer lbUiPort;
    @NotNull
    @Size(max = 255)
    private String lbAgentHost;
    @Min(0L)
    @Max(65535L)
    @NotNull
    private Integer lbAgentPort;

    public McAddressSettings() {
    }

    public McAddressSettings(String lbUiHost, Integer lbUiPort, String lbAgentHost, Integer lbAgentPort) {
        this.lbUiHost = lbUiHost;
        this.lbUiPort = lbUiPort;
        this.lbAgentHost = lbAgentHost;
        this.lbAgentPort = lbAgentPort;
    }

    public String getLbUiHost() {
        return lbUiHost;
    }

    public void setLbUiHost(String lbUiHost) {
        this.lbUiHost = lbUiHost;
    }

    public Integer getLbUiPort() {
        return lbUiPort;
    }

    public void setLbUiPort(Integer lbUiPort) {
        this.lbUiPort = lbUiPort;
    }

    public String getLbAgentHost() {
        return lbAgentHost;
    }

    public void setLbAgentHost(String lbAgentHost) {
        this.lbAgentHost = lbAgentHost;
    }

    public Integer getLbAgentPort() {
        return lbAgentPort;
    }

    public void setLbAgentPort(Integer lbAgentPort) {
        this.lbAgentPort = lbAgentPort;
    }

    @Override
    public String toString() {
        // Prints all four values in declaration order.
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[lbUiHost=").append(getLbUiHost());
        sb.append(", lbUiPort=").append(getLbUiPort());
        sb.append(", lbAgentHost=").append(getLbAgentHost());
        sb.append(", lbAgentPort=").append(getLbAgentPort());
        sb.append("]");
        return sb.toString();
    }

}
