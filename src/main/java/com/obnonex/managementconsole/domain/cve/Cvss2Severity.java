/*
 * Maps a CVSS v2 base score to a severity band by checking inclusive low/high bounds in
 * declaration order.
 */
package com.obnonex.managementconsole.domain.cve;

public enum Cvss2Severity implements CvssSeverity {
    UNKNOWN(Cve.UNKNOWN_CVSS_SCORE, Cve.UNKNOWN_CVSS_SCORE),
    LOW(0.0f, 3.9f),
    MEDIUM(4.0f, 6.9f),
    HIGH(7.0f, 10.0f);

    private final float low;
    private final float high;

    Cvss2Severity(final float low, final float high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public boolean isCvss2() {
        return true;
    }

    @Override
    public boolean isCvss3() {
        return false;
    }

    /**
     * UNKNOWN is checked first and matches only -1. A score of 5.0 matches MEDIUM and 3.9 matches
     * LOW. A score outside every band, such as 10.5, falls through to UNKNOWN.
     */
    public static CvssSeverity fromCvssScore(final float cvssScore) {
        for (final Cvss2Severity severity : Cvss2Severity.values()) {
            if (cvssScore >= severity.low && cvssScore <= severity.high) {
                return severity;
            }
        }
        return UNKNOWN;
    }
}
