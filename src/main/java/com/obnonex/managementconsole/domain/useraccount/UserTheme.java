/*
 * Enumerates the theme options SYSTEM, DARK and LIGHT as a fixed set of constants.
 */
package com.obnonex.managementconsole.domain.useraccount;

public enum UserTheme {
    SYSTEM,
    DARK,
    LIGHT
}
