package com.obnonex.managementconsole.core.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.services.sesv2.SesV2Client;

/**
 * Configures email sending using AWS SES.
 */
@Configuration
@ConditionalOnProperty(name = "obnonex.email.sender", havingValue = "ses")
public class SesEmailSenderConfig {

    @Bean
    public SesV2Client sesClient() {
        return SesV2Client.builder()
                .credentialsProvider(InstanceProfileCredentialsProvider.create())
                .build();
    }

}
