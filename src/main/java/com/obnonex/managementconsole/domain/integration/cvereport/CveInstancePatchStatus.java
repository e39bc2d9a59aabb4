/*
 * Overall patch state of one CVE across a platform's instances.
 */
package com.obnonex.managementconsole.domain.integration.cvereport;

public enum CveInstancePatchStatus {
    PATCHED,
    PARTIAL,
    UNPATCHED
}
