/*
 * Spring Data repository for Application whose finders are derived from their method names,
 * extended with the filter search from ApplicationRepositoryCustom. The name and id-list finders
 * exclude soft-deleted rows, and the key lookup matches only applications whose key is enabled.
 */
package com.obnonex.managementconsole.domain.application;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ApplicationRepository extends JpaRepository<Application, Integer>, ApplicationRepositoryCustom {

    @Override
    Optional<Application> findById(Integer id);

    Optional<Application> findByApplicationKeyAndAppKeyEnabledTrue(String applicationKey);

    List<Application> findAllByIdInAndDeletedFalse(List<Integer> ids);

    Optional<Application> findTopByNameIgnoreCaseAndDeletedFalse(String name);
    
    Set<Application> findAllByDeletedFalseAndPurgeIntervalInHoursNotNull();

}
