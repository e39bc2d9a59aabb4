/*
 * Spring Data repository giving CRUD, paging and sorting for Container rows keyed by their integer
 * id.
 */
package com.obnonex.managementconsole.domain.container;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ContainerRepository extends JpaRepository<Container, Integer> {
}
