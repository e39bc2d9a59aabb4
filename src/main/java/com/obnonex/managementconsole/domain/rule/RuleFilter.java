/*
 * Optional criteria for selecting rules by mod id and policy id. The getters wrap the fields in
 * Optional, so an unset criterion reads as empty instead of null.
 */
package com.obnonex.managementconsole.domain.rule;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;

import java.util.Optional;

@UnusedByUI
public class RuleFilter {
    private Integer modId;
    private Integer policyId;

    public Optional<Integer> getModId() {
        return Optional.ofNullable(modId);
    }

    public void setModId(final Integer modId) {
        this.modId = modId;
    }

    public Optional<Integer> getPolicyId() {
        return Optional.ofNullable(policyId);
    }

    public void setPolicyId(final Integer policyId) {
        this.policyId = policyId;
    }
}
