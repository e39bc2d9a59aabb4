/*
 * Builds the SES v2 client bean only when the email sender setting is "ses". Credentials come from
 * the instance profile provider.
 */
package com.obnonex.managementconsole.core.config;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sesv2.SesV2Client;
import software.amazon.awssdk.services.sesv2.SesV2ClientBuilder;

/**
 * Configures email sending using AWS SES. The region and the two addresses (SES and the instance metadata service
 * that gives the credentials) come from settings; empty ones leave the SDK's own choice.
 */
@Configuration
@ConditionalOnProperty(name = "obnonex.email.sender", havingValue = "ses")
public class SesEmailSenderConfig {

    /**
     * The placeholder has no default, so the property must exist, even if empty, or startup fails.
     */
    @Value("${obnonex.email.ses.region}")
    private String region;

    /**
     * When set, it must parse as a URI. A malformed value makes URI.create throw at startup.
     */
    @Value("${obnonex.email.ses.endpoint}")
    private String endpoint;

    @Value("${obnonex.email.ses.credentials-endpoint}")
    private String credentialsEndpoint;

    @Bean
    public SesV2Client sesClient() {
        // The credentials builder is only built at the end, so the optional endpoint can be
        // applied to it first.
        final InstanceProfileCredentialsProvider.Builder credentials = InstanceProfileCredentialsProvider.builder();
        final SesV2ClientBuilder builder = SesV2Client.builder();
        if (!region.isEmpty()) {
            builder.region(Region.of(region));
        }
        if (!endpoint.isEmpty()) {
            builder.endpointOverride(URI.create(endpoint));
        }
        if (!credentialsEndpoint.isEmpty()) {
            credentials.endpoint(credentialsEndpoint);
        }
        return builder
                .credentialsProvider(credentials.build())
                .build();
    }

}
