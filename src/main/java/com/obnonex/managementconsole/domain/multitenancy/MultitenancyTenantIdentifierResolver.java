/*
 * Hands the tenant resolver to Hibernate, but only when obnonex.multitenancy.enabled is "true", so
 * Hibernate asks resolveCurrentTenantIdentifier which tenant applies when it opens a session.
 */
package com.obnonex.managementconsole.domain.multitenancy;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class MultitenancyTenantIdentifierResolver extends TenantIdentifierResolver implements HibernatePropertiesCustomizer {
    @Override
    public void customize(Map<String, Object> hibernateProperties) {
        // The bean instance itself is registered, so Hibernate uses the Spring-managed object with
        // its injected multitenancy flag.
        hibernateProperties.put("hibernate.tenant_identifier_resolver", this);
    }
}
