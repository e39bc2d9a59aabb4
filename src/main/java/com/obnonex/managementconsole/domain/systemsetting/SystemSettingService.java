/*
 * Loads and stores the system settings, one system_setting row per code. The event purge interval
 * is stored as a plain number (EventPurgeTask reads it directly); every other settings object is
 * stored as JSON in its row. A missing row gives the object's empty or default form.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.agent.AgentAPIVersion;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.login.LdapService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SystemSettingService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemSettingService.class);

    @Autowired
    private SystemSettingRepository repository;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private LdapService ldapService;

    @Autowired
    private UserActionLogger<MailServerSettings> userActionLogger;

    public SecuritySettings loadSecuritySettings() {
        return load(SystemSettingCode.SECURITY_SETTINGS, SecuritySettings.class, null);
    }

    public SecuritySettings updateSecuritySettings(SecuritySettings settings) {
        return save(SystemSettingCode.SECURITY_SETTINGS, settings);
    }

    public SamlSettings loadSamlSettings() {
        return load(SystemSettingCode.SAML_SETTINGS, SamlSettings.class,
                new SamlSettings(SamlUserProvisioningMode.USERS_PRECONFIGURED));
    }

    public SamlSettings updateSamlSettings(SamlSettings settings) {
        return save(SystemSettingCode.SAML_SETTINGS, settings);
    }

    /**
     * A missing row or value means that events are never purged.
     */
    public EventSettings loadEventSettings() {
        return new EventSettings(repository.findById(SystemSettingCode.PURGE_INTERVAL_DAYS)
                .map(SystemSetting::getValue).map(Integer::valueOf).orElse(null));
    }

    public EventSettings updateEventSettings(EventSettings settings) {
        Integer days = settings.getPurgeIntervalDays();
        repository.save(new SystemSetting(SystemSettingCode.PURGE_INTERVAL_DAYS, SystemSettingType.INTEGER,
                days == null ? null : days.toString()));
        return settings;
    }

    public MailServerSettings loadEmailSettings() {
        return load(SystemSettingCode.MAIL_SERVER_SETTINGS, MailServerSettings.class, MailServerSettings.EMPTY);
    }

    public MailServerSettings updateEmailSettings(MailServerSettings settings) {
        return save(SystemSettingCode.MAIL_SERVER_SETTINGS, settings);
    }

    /**
     * Keeps the stored server but marks it disabled, so no e-mail is sent until it is saved again.
     */
    public MailServerSettings disableEmailSettings() {
        MailServerSettings current = loadEmailSettings();
        return save(SystemSettingCode.MAIL_SERVER_SETTINGS,
                new MailServerSettings.Builder(current.getHost(), current.getPort(), current.getFromAddress()).with(builder -> {
                    builder.username = current.getUsername();
                    builder.password = current.getPassword();
                    builder.fromName = current.getFromName();
                    builder.enabled = false;
                }).build());
    }

    public void deleteEmailSettings() {
        if (repository.existsById(SystemSettingCode.MAIL_SERVER_SETTINGS)) {
            repository.deleteById(SystemSettingCode.MAIL_SERVER_SETTINGS);
            userActionLogger.logMailServerSettingsDeleted(LOG);
        }
    }

    public McAddressSettings loadMcAddressSettings() {
        return load(SystemSettingCode.MC_ADDRESS_SETTINGS, McAddressSettings.class, new McAddressSettings());
    }

    public McAddressSettings updateMcAddressSettings(McAddressSettings settings) {
        return save(SystemSettingCode.MC_ADDRESS_SETTINGS, settings);
    }

    public LdapServerSettings loadLdapSettings() {
        return load(SystemSettingCode.LDAP_SERVER_SETTINGS, LdapServerSettings.class, new LdapServerSettings(null));
    }

    /**
     * LDAP sign-in uses the saved address at once.
     */
    public LdapServerSettings updateLdapSettings(LdapServerSettings settings) {
        ldapService.configureLdapServer(settings);
        return save(SystemSettingCode.LDAP_SERVER_SETTINGS, settings);
    }

    /**
     * At start, LDAP sign-in takes the stored address, if one is stored.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void configureStoredLdapServer() {
        LdapServerSettings settings = loadLdapSettings();
        if (StringUtils.isNotBlank(settings.getUrl())) {
            ldapService.configureLdapServer(settings);
        }
    }

    /**
     * LDAP sign-in is offered in single-tenant mode once an LDAP address is stored; the API version
     * is the newest agent API version.
     */
    public UiConfigSettings loadUiConfigSettings() {
        boolean multiTenantMode = multiTenancyService.isMultiTenantMode();
        List<Integer> apiVersions = AgentAPIVersion.getAllVersions();
        return new UiConfigSettings(multiTenantMode,
                !multiTenantMode && StringUtils.isNotBlank(loadLdapSettings().getUrl()),
                apiVersions.get(apiVersions.size() - 1).toString());
    }

    /**
     * Read on every agent status call, so it is cached for a minute.
     */
    @Cacheable(cacheManager = "agentSettingsCacheManager", cacheNames = "agentSettingsCache")
    public AgentSettings loadAgentSettings_cached() {
        return load(SystemSettingCode.AGENT_SETTINGS, AgentSettings.class, new AgentSettings(100, DiscoveryEnabled.ENABLED));
    }

    /**
     * Agents see the new values in their next status reply.
     */
    @CacheEvict(cacheManager = "agentSettingsCacheManager", cacheNames = "agentSettingsCache", allEntries = true)
    public AgentSettings updateAgentSettings(AgentSettings settings) {
        return save(SystemSettingCode.AGENT_SETTINGS, settings);
    }

    private <T> T load(SystemSettingCode code, Class<T> type, T whenMissing) {
        return repository.findById(code).map(SystemSetting::getValue).map(value -> {
            try {
                return objectMapper.readValue(value, type);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(String.format("The stored setting '%s' cannot be read.", code), e);
            }
        }).orElse(whenMissing);
    }

    private <T> T save(SystemSettingCode code, T settings) {
        try {
            repository.save(new SystemSetting(code, SystemSettingType.JSON, objectMapper.writeValueAsString(settings)));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(String.format("The setting '%s' cannot be stored.", code), e);
        }
        return settings;
    }
}
