/*
 * Three named states for a discovery switch; the enum carries no data or behaviour of its own.
 */
package com.obnonex.managementconsole.domain.discovery;

public enum DiscoveryEnabled {

    INHERITED,

    DISABLED,

    ENABLED
}
