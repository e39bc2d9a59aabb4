/*
 * Finds a CVE by name, returning an empty Optional when none is known.
 */
package com.obnonex.managementconsole.domain.cve;

import java.util.Optional;

public interface CveLookup {

    Optional<Cve> findCveByName(final String cveName);

}
