/*
 * Custom mod lookups, implemented in ArmrModRepositoryImpl, with optional filter criteria.
 */
package com.obnonex.managementconsole.domain.mod;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;

import java.util.List;

public interface ArmrModRepositoryCustom {

    @UnusedByUI
    List<ArmrMod> findByFilter(ArmrModFilter filter);

    List<ArmrMod> findAll();

}
