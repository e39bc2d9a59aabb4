/*
 * A Spring Data repository for activity rows that supports standard CRUD and paging, plus queries
 * built from composable JPA Specifications.
 */
package com.obnonex.managementconsole.domain.report;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityRepository extends JpaRepository<ApplicationActivity,Integer>, JpaSpecificationExecutor<ApplicationActivity> {
}
