/*
 * Filter search implemented by ApplicationRepositoryImpl and merged into ApplicationRepository.
 */
package com.obnonex.managementconsole.domain.application;

import java.util.List;

public interface ApplicationRepositoryCustom {

    List<Application> findByFilterAndDeletedFalse(ApplicationFilter applicationFilter);

}
