/*
 * Pairs a CVSS base score with the severity band worked out from it.
 */
package com.obnonex.managementconsole.domain.cve;

public record Cvss(float score, CvssSeverity severity) {}
