/*
 * Declares filter-driven queries that InstanceRepository inherits as a custom fragment.
 */
package com.obnonex.managementconsole.domain.instance;

import java.util.List;

public interface InstanceRepositoryCustom {

    List<Instance> findByFilter(InstanceFilter filter);

    List<InstanceSummary> findInstanceSummaryByFilter(InstanceFilter filter);

}
