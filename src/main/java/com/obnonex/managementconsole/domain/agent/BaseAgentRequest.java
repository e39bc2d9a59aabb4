/*
 * Carries the host, container, runtime and plugin details an agent reports; AgentStatusService
 * reads these getters and copies each non-null value onto the platform, container and instance.
 * Bean Validation annotations cap string lengths. fqdn is required only when validation runs with
 * the OnboardAgentValidation group. All the other fields may be null.
 */
package com.obnonex.managementconsole.domain.agent;

import com.obnonex.managementconsole.domain.BaseRequest;
import com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

public abstract class BaseAgentRequest extends BaseRequest {

    /**
     * Marker used only as a validation group; being package-private, only types in this package
     * can name it when choosing which constraints to check.
     */
    interface OnboardAgentValidation {

    }

    @NotNull(groups = OnboardAgentValidation.class)
    @Size(max = 255)
    private String fqdn;

    @Size(max = 128)
    private String ipAddress;

    @Size(max = 255)
    private String operatingSystemName;

    @Size(max = 128)
    private String operatingSystemVersion;

    @Size(max = 128)
    private String architecture;

    /**
     * These path, argument and name strings have no length constraint, unlike the host details
     * above.
     */
    private String obnonexHome;
    private String agentPath;
    private String applicationPath;
    private String applicationArgs;
    private String name;

    @Size(max = 128)
    private String version;

    @Size(max = 128)
    private String product;
    /**
     * A single string that the status service stores through the instance's setArmrVersions.
     */
    private String armrVersion;
    private List<String> armrModels;

    /**
     * The hostJava* pair is read only for API V0 requests; for any other API version the runtime*
     * pair below is used instead, writing the same container fields.
     */
    private String hostJavaHome;

    @Size(max = 128)
    private String hostJavaVersion;

    private String runtimeHome;

    @Size(max = 128)
    private String runtimeVersion;

    private InstanceRuntimeLanguage runtimeLanguage;

    public String getFqdn() {
        return fqdn;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOperatingSystemName() {
        return operatingSystemName;
    }

    public void setOperatingSystemName(String operatingSystemName) {
        this.operatingSystemName = operatingSystemName;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getObnonexHome() {
        return obnonexHome;
    }

    public void setObnonexHome(String obnonexHome) {
        this.obnonexHome = obnonexHome;
    }

    public String getAgentPath() {
        return agentPath;
    }

    public void setAgentPath(String agentPath) {
        this.agentPath = agentPath;
    }

    public String getHostJavaHome() {
        return hostJavaHome;
    }

    public void setHostJavaHome(String hostJavaHome) {
        this.hostJavaHome = hostJavaHome;
    }

    public String getHostJavaVersion() {
        return hostJavaVersion;
    }

    public void setHostJavaVersion(String hostJavaVersion) {
        this.hostJavaVersion = hostJavaVersion;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public String getApplicationArgs() {
        return applicationArgs;
    }

    public void setApplicationArgs(String applicationArgs) {
        this.applicationArgs = applicationArgs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getArmrVersion() {
        return armrVersion;
    }

    public void setArmrVersion(String armrVersion) {
        this.armrVersion = armrVersion;
    }

    /**
     * Returns the stored list reference itself, which the status service hands straight to the
     * instance.
     */
    public List<String> getArmrModels() {
        return armrModels;
    }

    public void setArmrModels(List<String> armrModels) {
        this.armrModels = armrModels;
    }

    public String getRuntimeHome() {
        return runtimeHome;
    }

    public void setRuntimeHome(String runtimeHome) {
        this.runtimeHome = runtimeHome;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public InstanceRuntimeLanguage getRuntimeLanguage() {
        return runtimeLanguage;
    }

    public void setRuntimeLanguage(InstanceRuntimeLanguage runtimeLanguage) {
        this.runtimeLanguage = runtimeLanguage;
    }
}
