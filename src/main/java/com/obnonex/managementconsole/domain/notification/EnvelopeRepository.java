/*
 * Spring Data repository for envelopes. Both overridden specification queries and the id-threshold
 * query apply the named entity graph, so each envelope comes back with its notification, that
 * notification's user and the subscriber already fetched.
 */
package com.obnonex.managementconsole.domain.notification;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface EnvelopeRepository extends JpaRepository<Envelope, Integer>, JpaSpecificationExecutor<Envelope> {

    /**
     * A FETCH graph loads the listed attributes eagerly, and the rest follow their mapping.
     */
    @Override
    @EntityGraph(value = "envelopeWithNotificationAndSubscriber", type = EntityGraph.EntityGraphType.FETCH)
    Page<Envelope> findAll(Specification<Envelope> specification, Pageable pageable);

    @Override
    @EntityGraph(value = "envelopeWithNotificationAndSubscriber", type = EntityGraph.EntityGraphType.FETCH)
    List<Envelope> findAll(Specification<Envelope> specification);

    /**
     * Empty when the table has no rows, since max over no rows is null.
     */
    @Query("SELECT max(id) from Envelope e")
    Optional<Integer> findMaxEnvelopeId();

    /**
     * Returns envelopes whose id is strictly greater than the argument: 10 yields 11, 12 and so
     * on, but not 10. There is no ORDER BY, so the result order is not fixed.
     */
    @EntityGraph(value = "envelopeWithNotificationAndSubscriber", type = EntityGraph.EntityGraphType.FETCH)
    @Query("select e from Envelope e where e.id > ?1")
    List<Envelope> findEnvelopesByIdGreaterThan(int id);
}
