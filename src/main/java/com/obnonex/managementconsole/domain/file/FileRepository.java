/*
 * Spring Data JPA repository for File entities keyed by their Integer id.
 */
package com.obnonex.managementconsole.domain.file;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FileRepository extends JpaRepository<File, Integer> {

}
