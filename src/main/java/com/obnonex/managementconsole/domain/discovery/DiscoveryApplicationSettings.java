/*
 * Request body listing the application ids to turn discovery on for and those to turn it off for;
 * validation requires entries in at least one of the two lists.
 */
package com.obnonex.managementconsole.domain.discovery;

import jakarta.validation.constraints.AssertTrue;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class DiscoveryApplicationSettings {

    private List<Integer> applicationIdsToEnable;
    private List<Integer> applicationIdsToDisable;

    /**
     * Bean Validation reads this as the property valid. CollectionUtils.isEmpty treats null as
     * empty, so a body with both lists null or empty fails, while enable [3] alone passes. The
     * same id appearing in both lists is not checked here.
     */
    @AssertTrue
    public boolean isValid() {
        return !CollectionUtils.isEmpty(applicationIdsToEnable)
            || !CollectionUtils.isEmpty(applicationIdsToDisable);
    }

    public List<Integer> getApplicationIdsToEnable() {
        return applicationIdsToEnable;
    }

    public void setApplicationIdsToEnable(List<Integer> applicationIdsToEnable) {
        this.applicationIdsToEnable = applicationIdsToEnable;
    }

    public List<Integer> getApplicationIdsToDisable() {
        return applicationIdsToDisable;
    }

    public void setApplicationIdsToDisable(List<Integer> applicationIdsToDisable) {
        this.applicationIdsToDisable = applicationIdsToDisable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("[applicationIdsToEnable=").append(applicationIdsToEnable)
          .append(", applicationIdsToDisable=").append(applicationIdsToDisable)
          .append("]");
        return sb.toString();
    }
}
