/*
 * Sends mail through Amazon SES v2 from a fixed sender address. It reports itself as not
 * configurable, so EmailService never pushes stored mail server settings into it.
 */
package com.obnonex.managementconsole.domain.email;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.services.sesv2.SesV2Client;
import software.amazon.awssdk.services.sesv2.model.Body;
import software.amazon.awssdk.services.sesv2.model.Content;
import software.amazon.awssdk.services.sesv2.model.Destination;
import software.amazon.awssdk.services.sesv2.model.EmailContent;
import software.amazon.awssdk.services.sesv2.model.Message;
import software.amazon.awssdk.services.sesv2.model.SendEmailRequest;

/**
 * Chosen when obnonex.email.sender is "ses"; the sender address comes from fixed configuration,
 * not from stored settings.
 */
@Component
@ConditionalOnProperty(name = "obnonex.email.sender", havingValue = "ses")
public class SesEmailSender implements EmailSender {

    @Autowired
    private SesV2Client sesClient;

    /**
     * This is the From address of every message; configure cannot change it.
     */
    @Value("${obnonex.email.from}")
    String from;

    @Override
    public boolean isConfigurable() {
        return false;
    }

    @Override
    public void configure(String host, Integer port, String username, String password, String fromName, String fromEmail) {
        // Every call throws, since this sender takes no runtime host, port or credentials.
        throw new RuntimeException("SesEmailSender cannot be configured");
    }

    @Override
    public void sendEmail(String to, String subject, String html, String plainText) {
        // Builds one simple message with a single To address, the subject, and both HTML and text
        // bodies so the receiving client can show either.
        SendEmailRequest emailRequest = SendEmailRequest.builder()
                .destination(Destination.builder()
                        .toAddresses(to)
                        .build())
                .fromEmailAddress(from)
                .content(EmailContent.builder()
                        .simple(Message.builder()
                                .subject(Content.builder()
                                        .data(subject)
                                        .build())
                                .body(Body.builder()
                                        .html(Content.builder().data(html).build())
                                        .text(Content.builder().data(plainText).build())
                                        .build())
                                .build())
                        .build())
                .build();

        // Exceptions from the SES client propagate; EmailService's per-recipient loops log them
        // and go on.
        sesClient.sendEmail(emailRequest);
    }
}
