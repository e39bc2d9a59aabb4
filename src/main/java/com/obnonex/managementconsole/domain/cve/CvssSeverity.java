/*
 * Common type for both severity enums, so Cvss can hold either one; isCvss2 and isCvss3 tell which
 * scale a value belongs to.
 */
package com.obnonex.managementconsole.domain.cve;

public interface CvssSeverity {
    boolean isCvss2();
    boolean isCvss3();
}
