/*
 * Fixed set of three operating system values: Linux, Solaris, Windows.
 */
package com.obnonex.managementconsole.domain.application;

public enum OperatingSystem {
    LINUX,
    SOLARIS,
    WINDOWS
}
