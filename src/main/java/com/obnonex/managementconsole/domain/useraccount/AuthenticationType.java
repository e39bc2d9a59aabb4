/*
 * Enumerates three kinds of authentication: database, LDAP and SAML.
 */
package com.obnonex.managementconsole.domain.useraccount;

public enum AuthenticationType {
    DATABASE,
    LDAP,
    SAML
}
