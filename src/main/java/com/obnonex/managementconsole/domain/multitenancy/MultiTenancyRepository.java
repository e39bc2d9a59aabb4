/*
 * Lists tenant identifiers by reading schema names straight from the PostgreSQL catalog, so each
 * schema that is not a system schema counts as one tenant.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class MultiTenancyRepository {

    @Autowired
    private EntityManager entityManager;

    public List<String> getAllTenantIds() {
        Query query = entityManager.createNativeQuery(
                //language=PostgreSQL
                "select nspname from pg_catalog.pg_namespace where nspname not like 'pg_%' and nspname <> 'information_schema'");
        // The query selects a single column, so each result row is one schema name and the
        // unchecked List<String> return holds.
        return query.getResultList();
    }
}
