/*
 * Chooses between fixed option flags and a custom regular expression for passwords.
 */
package com.obnonex.managementconsole.domain.systemsetting;

public enum PasswordValidationType {
    STATIC_OPTIONS,
    REG_EX
}
