/*
 * Carries three read-only values (multi-tenant mode, LDAP flag and API version) that are set once
 * in the constructor and exposed through getters for JSON output. Jackson's READ_ONLY access means
 * incoming JSON cannot set them, and @Transient keeps them out of persistence mapping.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Transient;

/**
 * This class is only made for reporting data to the UI, it does not have a Database representation.
 */
public class UiConfigSettings {

   @Transient
   @JsonProperty(access = JsonProperty.Access.READ_ONLY)
   private final boolean isMultiTenantMode;

   @Transient
   @JsonProperty(access = JsonProperty.Access.READ_ONLY)
   private final boolean isLdapEnabled;

   @Transient
   @JsonProperty(access = JsonProperty.Access.READ_ONLY)
   private final String apiVersion;

   /**
    * All three values are fixed here; the fields are final and have no setters, so an instance
    * never changes after construction.
    */
   public UiConfigSettings(boolean isMultiTenantMode, boolean isLdapEnabled, String apiVersion) {
      this.isMultiTenantMode = isMultiTenantMode;
      this.isLdapEnabled = isLdapEnabled;
      this.apiVersion = apiVersion;
   }

   public boolean getIsMultiTenantMode() {
      return isMultiTenantMode;
   }

   public boolean getIsLdapEnabled() {
      return isLdapEnabled;
   }

   public String getApiVersion() {
      return apiVersion;
   }

   @Override
   public String toString() {
      // The output starts with the simple class name, then appends the fields back to back inside
      // brackets.
      StringBuilder sb = new StringBuilder(getClass().getSimpleName());
      sb.append("[")
            .append("isMultiTenantMode=").append(isMultiTenantMode)
            .append("isLdapEnabled=").append(isLdapEnabled)
            .append("apiVersion=").append(apiVersion)
            .append("]");
      return sb.toString();
   }
}
