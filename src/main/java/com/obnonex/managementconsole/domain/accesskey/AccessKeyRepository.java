package com.obnonex.managementconsole.domain.accesskey;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for AccessKeys
 */
public interface AccessKeyRepository extends JpaRepository<AccessKey, Integer> {

    /**
     * Find an Active access key that fits the parameters of the find query, e.g. Active, not deleted, non-expired.
     * @param accessKeyStr The string of the access key we are looking for.
     * @return An Optional of the found entity, or an empty Optional.
     */
    @Query(value = "SELECT * FROM access_key WHERE access_key = ?1 AND deleted = '0' AND enabled = '1' AND " +
            "(expiration_date is null OR expiration_date > now()) LIMIT 1", nativeQuery = true)
    Optional<AccessKey> findActiveAccessKey(String accessKeyStr);

    /**
     * Load all undeleted access-keys
     */
    List<AccessKey> findAllByDeletedFalse();
}
