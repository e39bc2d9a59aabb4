/*
 * Holds a CVE's name with optional CVSS v2 and v3 ratings, and reduces them to a single score that
 * prefers v3 over v2.
 */
package com.obnonex.managementconsole.domain.cve;

import java.util.Optional;

public class Cve {

    /**
     * This value is -1, below every real score; both severity enums use it as the bounds of their
     * UNKNOWN band, so an unrated score maps to UNKNOWN.
     */
    static final float UNKNOWN_CVSS_SCORE = -1;

    private final String name;
    private Optional<Cvss> cvssV2 = Optional.empty();
    private Optional<Cvss> cvssV3 = Optional.empty();

    public Cve(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Optional<Cvss> getCvssV2() {
        return cvssV2;
    }

    public void setCvssV2(final Optional<Cvss> cvssV2) {
        this.cvssV2 = cvssV2;
    }

    public Optional<Cvss> getCvssV3() {
        return cvssV3;
    }

    public void setCvssV3(final Optional<Cvss> cvssV3) {
        this.cvssV3 = cvssV3;
    }

    /**
     * Picks v3 if present, else v2, else -1. For example, v2 7.5 with v3 9.8 gives 9.8, and v2 5.0
     * alone gives 5.0.
     */
    public float getCvssScore() {
        if (cvssV3.isPresent()) return cvssV3.get().score();
        if (cvssV2.isPresent()) return cvssV2.get().score();
        return UNKNOWN_CVSS_SCORE;
    }

}
