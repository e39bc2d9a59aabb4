/*
 * Wraps a single ArmrPushPolicy value as an immutable record.
 */
package com.obnonex.managementconsole.domain.systemsetting;

public record ArmrSettings(ArmrPushPolicy armrPushPolicy) {
}
