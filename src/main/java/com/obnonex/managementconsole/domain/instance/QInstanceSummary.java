/*
 * Projects query results into InstanceSummary objects by passing the instance id and latest
 * discovery timestamp expressions to its constructor.
 */
package com.obnonex.managementconsole.domain.instance;

import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Expression;

/**
 * com.obnonex.managementconsole.domain.instance.QInstanceSummary is a Querydsl Projection type for InstanceSummary
 */
public class QInstanceSummary extends ConstructorExpression<InstanceSummary> {

    private static final long serialVersionUID = 1819042222L;

    /**
     * The arguments must follow the constructor's order, with the id first and the timestamp
     * second.
     */
    public QInstanceSummary(Expression<Integer> instanceId, Expression<Long> latestDiscoveryTimestamp) {
        super(InstanceSummary.class, new Class<?>[]{int.class, long.class}, instanceId, latestDiscoveryTimestamp);
    }

}
