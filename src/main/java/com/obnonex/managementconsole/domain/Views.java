package com.obnonex.managementconsole.domain;

/**
 * Collection of JSON views.
 * <p>
 * These views are marker interfaces that define what to filter out before returning an entity to the frontend application.
 * <p>
 * The Detailed view extends the Restricted view.
 */
public class Views {
    public interface Restricted {
    }

    /**
     * Anything marked Restricted is also included when serialising with Detailed.
     */
    public interface Detailed extends Restricted {
    }
}
