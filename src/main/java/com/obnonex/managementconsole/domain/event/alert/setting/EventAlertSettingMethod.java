/*
 * Delivery channels an alert setting can use.
 */
package com.obnonex.managementconsole.domain.event.alert.setting;

public enum EventAlertSettingMethod {
    EMAIL,
    WEBHOOK
}
