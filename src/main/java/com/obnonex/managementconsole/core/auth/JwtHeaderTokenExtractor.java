package com.obnonex.managementconsole.core.auth;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Takes the token out of a header value of the form "Bearer &lt;jwt&gt;".
 */
@Component
public class JwtHeaderTokenExtractor {

    private static final String PREFIX = "Bearer ";

    /**
     * Empty for a null value, another scheme or a blank token.
     */
    public Optional<String> extract(String headerValue) {
        if (!StringUtils.startsWithIgnoreCase(headerValue, PREFIX)) {
            return Optional.empty();
        }
        return Optional.of(headerValue.substring(PREFIX.length()).trim()).filter(StringUtils::isNotEmpty);
    }
}
