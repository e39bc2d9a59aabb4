package com.obnonex.managementconsole.core.util;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * The caller's address: the first one of X-Forwarded-For when a proxy set it, else the remote address.
 */
@Component
public class IpAddressResolver {

    public String resolveIpAddress(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (forwardedFor != null && !forwardedFor.isBlank()) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
