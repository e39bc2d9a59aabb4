/*
 * Request body naming the platform to report on; @NotNull rejects a missing platformId during
 * validation.
 */
package com.obnonex.managementconsole.domain.integration.tenable;

import jakarta.validation.constraints.NotNull;

/**
 * The platform whose Tenable findings are reported.
 */
public class TenableReportRequest {

    @NotNull
    private Integer platformId;

    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }
}
