/*
 * Reports and adjusts the LDAP server URL on the shared context source and tests candidate
 * settings against it. testLdapSettings snapshots the current URL, switches the source to an
 * anonymous, uncached test mode, applies the candidate URL and opens a read-only context, then
 * restores the old URL and normal mode even when the test fails.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidOperationException;
import com.obnonex.managementconsole.domain.systemsetting.LdapServerSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.stereotype.Service;

@Service
public class LdapService {

    private static final Logger LOG = LoggerFactory.getLogger(LdapService.class);

    @Autowired(required = false)
    private LdapContextSource ldapContextSource;

    public String getHost() {
        // Returns the first configured URL, or null when none is set.
        if (ldapContextSource.getUrls() != null) {
            return ldapContextSource.getUrls()[0];
        }
        return null;
    }

    public void testLdapSettings(final LdapServerSettings settings) {
        final LdapServerSettings original = copyLdapServerSettings();

        prepareContext(true);
        try {
            configureLdapServer(settings);
            ldapContextSource.getReadOnlyContext();

        } catch (Exception e) {
            LOG.warn("Unable to connect to LDAP server", e);
            // The cause's message is passed on so the caller can see why the connection failed.
            throw new InvalidOperationException(ErrorCode.LDAP_CONFIGURATION, e.getMessage());

        } finally {
            configureLdapServer(original);
            prepareContext(false);
        }
    }

    private void prepareContext(boolean pretest) {
        ldapContextSource.setCacheEnvironmentProperties(!pretest);
        ldapContextSource.setAnonymousReadOnly(pretest);
        // Re-initialises the source so the changed flags take effect.
        ldapContextSource.afterPropertiesSet();
    }

    private LdapServerSettings copyLdapServerSettings() {
        return new LdapServerSettings(getHost());
    }

    public void configureLdapServer(final LdapServerSettings settings) {
        // With environment caching off, the new URL is applied when later contexts are created.
        ldapContextSource.setCacheEnvironmentProperties(false);
        ldapContextSource.setUrl(settings.getUrl());
    }
}
