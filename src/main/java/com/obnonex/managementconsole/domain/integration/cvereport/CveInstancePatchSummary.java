/*
 * Report entry for one CVE: the CVE, its per-instance patch summaries, and an overall status that
 * CvePatchReportService derives from those summaries.
 */
package com.obnonex.managementconsole.domain.integration.cvereport;

import com.obnonex.managementconsole.domain.cve.Cve;

import java.util.List;

public class CveInstancePatchSummary {
    private final Cve cve;
    /**
     * Stays UNPATCHED until the service calculates it after setting the instances.
     */
    private CveInstancePatchStatus status = CveInstancePatchStatus.UNPATCHED;
    /**
     * Null until setInstances is called.
     */
    private List<InstancePatchSummary> instances;

    public CveInstancePatchSummary(Cve cve) {
        this.cve = cve;
    }

    public Cve getCve() {
        return cve;
    }

    public CveInstancePatchStatus getStatus() {
        return status;
    }

    public void setStatus(CveInstancePatchStatus status) {
        this.status = status;
    }

    public List<InstancePatchSummary> getInstances() {
        return instances;
    }

    public void setInstances(List<InstancePatchSummary> instances) {
        this.instances = instances;
    }
}
