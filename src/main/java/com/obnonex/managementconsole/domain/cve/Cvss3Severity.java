/*
 * Maps a CVSS v3 base score to a severity band by checking inclusive low/high bounds in
 * declaration order, with a separate NONE band for zero.
 */
package com.obnonex.managementconsole.domain.cve;

public enum Cvss3Severity implements CvssSeverity {
    UNKNOWN(Cve.UNKNOWN_CVSS_SCORE, Cve.UNKNOWN_CVSS_SCORE),
    NONE(0.0f, 0.0f),
    LOW(0.1f, 3.9f),
    MEDIUM(4.0f, 6.9f),
    HIGH(7.0f, 8.9f),
    CRITICAL(9.0f, 10.0f);

    private final float low;
    private final float high;

    Cvss3Severity(final float low, final float high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public boolean isCvss2() {
        return false;
    }

    @Override
    public boolean isCvss3() {
        return true;
    }

    /**
     * UNKNOWN matches only -1 and is tried first. Then 0.0 gives NONE, 0.1 gives LOW, 8.9 gives
     * HIGH and 9.8 gives CRITICAL. Any score outside every band, such as 10.5, returns UNKNOWN.
     */
    public static CvssSeverity fromCvssScore(final float cvssScore) {
        for (final Cvss3Severity severity : Cvss3Severity.values()) {
            if (cvssScore >= severity.low && cvssScore <= severity.high) {
                return severity;
            }
        }
        return UNKNOWN;
    }
}
