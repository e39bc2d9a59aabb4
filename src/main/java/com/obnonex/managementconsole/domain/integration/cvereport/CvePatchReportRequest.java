package com.obnonex.managementconsole.domain.integration.cvereport;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

/**
 * The platform whose instances are checked and the CVE ids to check them for.
 */
public class CvePatchReportRequest {

    @NotNull
    private Integer platformId;

    @NotEmpty
    private List<String> cves;

    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }

    public List<String> getCves() {
        return cves;
    }

    public void setCves(List<String> cves) {
        this.cves = cves;
    }
}
