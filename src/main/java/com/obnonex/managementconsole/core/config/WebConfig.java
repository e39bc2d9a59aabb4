/*
 * Adds two string converters to Spring MVC. Request values then bind to RulesWizardType regardless
 * of letter case, and to collections through NonTrimmingStringToCollectionConverter.
 */
package com.obnonex.managementconsole.core.config;

import com.obnonex.managementconsole.core.convert.NonTrimmingStringToCollectionConverter;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Override
    public void addFormatters(FormatterRegistry registry) {
        registry.addConverter(new StringToRulesWizardTypeConverter());
        registry.addConverter(new NonTrimmingStringToCollectionConverter());
    }

    private static class StringToRulesWizardTypeConverter implements Converter<String, RulesWizardType> {
        @Override
        public RulesWizardType convert(String source) {
            // Input is upper-cased before lookup, so any casing of a constant name matches. Text
            // that names no constant, including an empty string, makes valueOf throw
            // IllegalArgumentException, and binding fails.
            return RulesWizardType.valueOf(source.toUpperCase());
        }
    }

}
