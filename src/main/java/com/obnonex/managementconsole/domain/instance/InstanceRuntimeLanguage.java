/*
 * Enumerates the two runtime languages an instance can be tagged with, JAVA and DOTNET.
 */
package com.obnonex.managementconsole.domain.instance;

public enum InstanceRuntimeLanguage {
  JAVA,
  DOTNET
}
