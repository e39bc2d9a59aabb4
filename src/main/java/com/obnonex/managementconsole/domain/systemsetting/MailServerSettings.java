/*
 * Mail server configuration whose host, port and sender address are fixed at construction and
 * checked by Bean Validation. JSON is read through the nested Builder: the builder receives the
 * values, then build() calls the private constructor. EMPTY is a shared disabled instance.
 * isEnabled treats a missing flag as on, and toString leaves out the password.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.function.Consumer;

@JsonDeserialize(builder = MailServerSettings.Builder.class)
public class MailServerSettings {

    public static final MailServerSettings EMPTY = new Builder().with(builder -> {
        builder.enabled = false;
    }).build();

    @NotNull
    @Size(max = 255)
    private final String host;
    @NotNull
    @Min(0L)
    @Max(65535L)
    private final Integer port;
    private String username;
    private String password;
    private String fromName;
    @NotNull
    @Email
    private final String fromAddress;
    /**
     * Boxed here, but always set from the constructor's primitive boolean, so it is non-null in
     * instances made by build().
     */
    private Boolean enabled;

    private MailServerSettings(String host, Integer port, String username, String password, String fromName, String fromAddress, boolean enabled) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.fromName = fromName;
        this.fromAddress = fromAddress;
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public Boolean isEnabled() {
        // A null flag counts as enabled; otherwise the stored value is returned.
        return enabled == null || enabled;
    }

    /**
     * Prints every field except the password.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("[host=").append(getHost());
        sb.append(", port=").append(getPort());
        sb.append(", username=").append(getUsername());
        sb.append(", fromName=").append(getFromName());
        sb.append(", fromAddress=").append(getFromAddress());
        sb.append(", enabled=").append(isEnabled());
        sb.append("]");
        return sb.toString();
    }

    public static class Builder {

        public final String host;
        public final Integer port;
        public final String fromAddress;
        public String username;
        public String password;
        public String fromName;
        /**
         * Primitive, so it defaults to false: new Builder(host, 25, addr).build() yields disabled
         * settings unless enabled is set, for example through with(b -> b.enabled = true).
         */
        public boolean enabled;

        protected Builder() {
            this(null, null, null);
        }

        public Builder(String host, Integer port, String fromAddress) {
            this.host = host;
            this.port = port;
            this.fromAddress = fromAddress;
        }

        /**
         * Runs the given function on this builder so it can assign the public mutable fields, then
         * returns the builder for a following build().
         */
        public Builder with(Consumer<Builder> builderFunction) {
            builderFunction.accept(this);
            return this;
        }

        public MailServerSettings build() {
            return new MailServerSettings(host, port, username, password, fromName, fromAddress, enabled);
        }

    }

}
