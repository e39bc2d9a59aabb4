/*
 * Sends multipart mail through a shared JavaMailSenderImpl. EmailService overwrites its host,
 * port, credentials and sender address before sends, but only in single-tenant mode.
 */
package com.obnonex.managementconsole.domain.email;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Component;

/**
 * Chosen when obnonex.email.sender is "spring"; the settings are changed on a shared
 * JavaMailSenderImpl at runtime.
 */
@Component
@ConditionalOnProperty(name = "obnonex.email.sender", havingValue = "spring")
public class SpringEmailSender implements EmailSender {

    /**
     * This is a shared bean, so configure changes it for every later send, including sends on
     * other threads.
     */
    @Autowired
    private JavaMailSenderImpl javaMailSender;

    @Value("${obnonex.multitenancy.enabled}")
    boolean isMultiTenantMode;

    /**
     * Starts as the configured property and is replaced by configure in "name <address>" form.
     */
    @Value("${obnonex.email.from}")
    String from;

    @Override
    public boolean isConfigurable() {
        // In multi-tenant mode this returns false, so EmailService keeps the property-based
        // settings and does not load stored ones.
        return !isMultiTenantMode;
    }

    @Override
    public void configure(String host, Integer port, String username, String password, String fromName, String fromEmail) {
        javaMailSender.setHost(host);
        javaMailSender.setPort(port);
        javaMailSender.setUsername(username);
        javaMailSender.setPassword(password);
        // A name "Ops" and address a@b give "Ops <a@b>".
        from = fromName + " <" + fromEmail + ">";
    }

    @Override
    public void sendEmail(String to, String subject, String html, String plainText) {
        MimeMessagePreparator messagePreparator = mimeMessage -> {
            // Passing true requests a multipart message, which setText(plain, html) needs to carry
            // both alternatives.
            MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, true);
            // The from value is read when the preparator runs inside send, so the latest configure
            // call applies.
            messageHelper.setFrom(from);
            messageHelper.setTo(to);
            messageHelper.setSubject(subject);
            messageHelper.setText(plainText, html);
        };
        javaMailSender.send(messagePreparator);
    }

}
