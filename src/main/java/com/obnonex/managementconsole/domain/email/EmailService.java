/*
 * Builds and sends the application's notification emails: password resets, onboarding, account
 * unlocks, one-time passwords, event alerts and their error notices, unsubscribe notices, ARMR
 * push notices and mail server tests. Most public send methods first call
 * configureEmailSenderIfEnabled, which loads the stored mail settings into the EmailSender when it
 * accepts them and stops the send when they are missing or disabled. Each method then fills a
 * variables map and takes its subject either from a classpath text file or from a subject
 * template, with a fixed fallback. It hands off to sendEmail, which adds shared variables, renders
 * plain-text and HTML bodies through TemplateService and passes them to the EmailSender. Links in
 * the mails start from getBaseURL, and unsubscribe links carry a token from JwtService.
 */
package com.obnonex.managementconsole.domain.email;

import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.InvalidOperationException;
import com.obnonex.managementconsole.domain.event.alert.EventAlert;
import com.obnonex.managementconsole.domain.systemsetting.ArmrPushPolicy;
import com.obnonex.managementconsole.domain.systemsetting.MailServerSettings;
import com.obnonex.managementconsole.domain.systemsetting.McAddressSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystemNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.mail.MailException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.thymeleaf.exceptions.TemplateInputException;

@Service
public class EmailService {

    private static final Logger LOG = LoggerFactory.getLogger(EmailService.class);

    /**
     * Chooses https or http when getBaseURL builds the address from stored settings.
     */
    @Value("${server.ssl.enabled}")
    boolean isSSLEnabled;

    /**
     * Defaults to empty when the property is unset; any non-empty value is used as the link base
     * exactly as given, bypassing the stored address settings.
     */
    @Value("${obnonex.ui.baseUrl:}")
    String uiBaseUrl;


    /**
     * The subject files are read verbatim by readSubjectFromFile and are not rendered as
     * templates; each caller supplies its own fallback subject in case reading fails.
     */
    @Value("classpath:templates/email/en/forgotten-password/_subject.txt")
    private Resource forgottenEmailSubjectFile;


    @Value("classpath:templates/email/en/test-mail-server/_subject.txt")
    Resource testEmailSubjectFile;

    @Value("classpath:templates/email/en/onboarding/_subject.txt")
    private Resource onboardingEmailSubjectFile;

    @Value("classpath:templates/email/en/unlock/_subject.txt")
    private Resource unlockEmailSubjectFile;

    @Value("classpath:templates/email/en/armr-push/_subject.txt")
    private Resource armrPushEmailSubjectFile;

    /**
     * Passed to every template as isMultiTenantMode by sendEmail.
     */
    @Value("${obnonex.multitenancy.enabled}")
    private boolean isMultiTenantMode;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private JwtService jwtService;

    @Autowired
    private EmailSender emailSender;

    /**
     * When Spring async execution is enabled, this runs on another thread, so the caller gets no
     * result and sees none of its exceptions.
     */
    @Async
    public void sendForgottenPasswordEmail(String firstname, String email, String username, String token) {
        // A false result means the stored settings are missing or disabled; the mail is dropped
        // after a warning.
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("firstname", firstname);
        variables.put("email", email);
        variables.put("username", username);
        variables.put("link", getBaseURL() + "/reset-password/" + token);
        String subject = readSubjectFromFile(forgottenEmailSubjectFile, "[Obnonex] Forgotten Password");
        sendEmail(email, subject, "email/en/forgotten-password/forgotten-password", variables);
    }

    String getBaseURL() {
        if (StringUtils.isNotEmpty(uiBaseUrl)) {
            return uiBaseUrl;
        } else {
            McAddressSettings settings = systemSettingService.loadMcAddressSettings();
            return (isSSLEnabled ? "https://" : "http://") + settings.getLbUiHost() + ":" + settings.getLbUiPort();
        }
    }

    private String readSubjectFromFile(Resource subjectFile, String fallbackSubject) {
        String subject;
        // "\\Z" as delimiter reads the whole file as a single token
        try (Scanner scanner = new Scanner(subjectFile.getInputStream())) {
            subject = scanner.useDelimiter("\\Z").next();
        } catch (IOException | FileSystemNotFoundException ex) {
            LOG.warn(String.format("Failed reading subject from file %s: %s", subjectFile.getFilename(), ex.getMessage()));
            subject = fallbackSubject;
        }
        return subject;
    }


    /**
     * Skips recipients without an address, so users with no email are logged and passed over
     * rather than failing the send.
     */
    private void sendEmail(String recipient, String subject, String template, Map<String, Object> variables) {
        if (StringUtils.isEmpty(recipient)) {
            LOG.warn("Unable to send email to user without an email address");
            return;
        }

        // These keys are written into the caller's map, so in the per-recipient loops they are set
        // again on the same map each time.
        variables.put("baseUrl", getBaseURL());
        variables.put("isMultiTenantMode", isMultiTenantMode);

        // The same base name is rendered twice; TemplateService appends .txt for the plain body
        // and .html for the HTML body.
        String plainText = templateService.generatePlainTextContent(template, variables);
        String html = templateService.generateHtmlContent(template, variables);
        emailSender.sendEmail(recipient, subject, html, plainText);
    }

    private boolean configureEmailSenderIfEnabled() {
        // A sender that is not configurable carries its own fixed settings, so it counts as ready
        // without loading stored settings.
        if (emailSender.isConfigurable()) {
            MailServerSettings mailServerSettings = systemSettingService.loadEmailSettings();
            if (mailServerSettings != null && mailServerSettings.isEnabled()) {
                // The stored settings are pushed into the sender before every send, so edits to
                // them take effect on the next email.
                emailSender.configure(mailServerSettings.getHost(), mailServerSettings.getPort(),
                        mailServerSettings.getUsername(), mailServerSettings.getPassword(),
                        mailServerSettings.getFromName(), mailServerSettings.getFromAddress());
                return true;
            } else {
                LOG.warn("Cannot send email as email sender is not configured");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Applies the candidate settings to the sender and sends a test mail to the given user. A
     * MailException becomes an InvalidOperationException with MAIL_CONFIGURATION. The method is
     * not async, so the caller sees that failure directly.
     */
    public void testEmailSettings(UserAccount recipient, MailServerSettings settings) {
        emailSender.configure(settings.getHost(), settings.getPort(), settings.getUsername(), settings.getPassword(),
                settings.getFromName(), settings.getFromAddress());
        Map<String, Object> variables = new HashMap<>();
        variables.put("firstname", recipient.getFirstName());
        String subject = readSubjectFromFile(testEmailSubjectFile, "[Obnonex] Test successful");
        try {
            sendEmail(recipient.getEmail(), subject, "email/en/test-mail-server/test-mail-server", variables);
        } catch (MailException me) {
            LOG.warn("Unable to send test email", me);
            throw new InvalidOperationException(ErrorCode.MAIL_CONFIGURATION, me.getMessage());
        } finally {
            // restore the sender to the stored mail server settings
            configureEmailSenderIfEnabled();
        }
    }

    /**
     * Renders the subject template (".txt" is appended) with the alert variables; only a
     * TemplateInputException falls back, and the fallback string is returned without rendering.
     */
    private String composeEventAlertSubjectFromTemplate(Map<String, Object> variables) {
        String subject = "[Obnonex] Event notification for [(${severity})]";
        String subjectTemplate = "email/en/event-alert/_subject";
        try {
            subject = templateService.generatePlainTextContent(subjectTemplate, variables);
        } catch (TemplateInputException e) {
            LOG.warn(String.format("Subject file could not be found at %s", subjectTemplate));
        }
        return subject;
    }

    /**
     * Not async; a URISyntaxException from building the alert link propagates before any email is
     * sent.
     */
    public void sendEventAlertEmail(EventAlert alert, List<UserAccount> recipients) throws URISyntaxException {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("rule", alert.getRule());
        variables.put("occurrences", alert.getOccurrences());
        variables.put("instanceName", alert.getInstance().getAlias());
        variables.put("application", alert.getInstance().getApplication().getName());
        variables.put("link", alert.toURI(getBaseURL()));

        // The subject is rendered once, before per-recipient keys are added, so every recipient
        // gets the same subject.
        String subject = composeEventAlertSubjectFromTemplate(variables);

        // One map is reused: each iteration overwrites firstname and unsubscribeLink, and a
        // failure for one recipient is logged while the loop moves on to the next.
        recipients.forEach(recipient -> {
            try {
                variables.put("firstname", recipient.getFirstName());
                variables.put("unsubscribeLink", createUnsubscribeURL(recipient, TokenType.EVENT_ALERT));
                sendEmail(recipient.getEmail(), subject, "email/en/event-alert/event-alert", variables);
            } catch (Exception ex) {
                LOG.error(String.format(
                        "Event alert %s email could not be sent to %s.", alert, recipient), ex);
            }
        });
    }

    /**
     * Works like sendEventAlertEmail, but the subject and body can use the severity and the error
     * text instead of alert details.
     */
    public void sendEventAlertErrorEmail(ArmrSeverity severity, String error, List<UserAccount> recipients) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("severity", severity);
        variables.put("error", error);

        String subject = composeEventAlertErrorSubjectFromTemplate(variables);

        recipients.forEach(recipient -> {
            try {
                variables.put("firstname", recipient.getFirstName());
                variables.put("unsubscribeLink", createUnsubscribeURL(recipient, TokenType.EVENT_ALERT));
                sendEmail(recipient.getEmail(), subject, "email/en/event-alert-error/event-alert-error", variables);
            } catch (Exception ex) {
                LOG.error(String.format(
                        "Event alert error email could not be sent to %s.", recipient), ex);
            }
        });
    }

    private String composeEventAlertErrorSubjectFromTemplate(Map<String, Object> variables) {
        String subject = "[Obnonex] Notification error for [(${severity})] severity events";
        String subjectTemplate = "email/en/event-alert-error/_subject";
        try {
            subject = templateService.generatePlainTextContent(subjectTemplate, variables);
        } catch (TemplateInputException e) {
            LOG.warn(String.format("Subject file could not be found at %s", subjectTemplate));
        }
        return subject;
    }

    /**
     * Sends to a single subscriber and carries no unsubscribe link; unlike the loop-based senders,
     * failures here reach the caller.
     */
    public void sendEventAlertUnsubscribeEmail(UserAccount subscriber) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("firstname", subscriber.getFirstName());
        String subject = composeEventAlertUnsubscribeSubjectFromTemplate(variables);
        sendEmail(subscriber.getEmail(), subject,
                    "email/en/event-alert-unsubscribe/event-alert-unsubscribe",
                    variables);
    }

    private String composeEventAlertUnsubscribeSubjectFromTemplate(Map<String, Object> variables) {
        String subject = "[Obnonex] Your administrator has unsubscribed you from event alerts";
        String subjectTemplate = "email/en/event-alert-unsubscribe/_subject";
        try {
            subject = templateService.generatePlainTextContent(subjectTemplate, variables);
        } catch (TemplateInputException e) {
            LOG.warn(String.format("Subject file could not be found at %s", subjectTemplate));
        }
        return subject;
    }

    /**
     * The template receives firstName and code, so the subject may include the code itself.
     */
    private String composeOtpSubjectFromTemplate(Map<String, Object> variables) {
        String subject = "[Obnonex] Your One Time Password";
        String subjectTemplate = "email/en/otp/_subject";
        try {
            subject = templateService.generatePlainTextContent(subjectTemplate, variables);
        } catch (TemplateInputException e) {
            LOG.warn(String.format("Subject file could not be found at %s", subjectTemplate));
        }
        return subject;
    }

    private String createUnsubscribeURL(UserAccount subscriber, TokenType tokenType) {
        return getBaseURL() + "/email-unsubscribe/" +
                jwtService.obfuscatedTokenFor(subscriber, tokenType);
    }

    @Async
    public void sendOnboardingEmail(UserAccount user, String orgId) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("username", user.getUsername());
        variables.put("firstName", user.getFirstName());
        variables.put("orgId", orgId);
        // The create-password link reuses the user's reset-password token.
        variables.put("link", getBaseURL() + "/create-password/" + user.getResetPasswordToken());
        String subject = readSubjectFromFile(onboardingEmailSubjectFile, "[Obnonex] Your Obnonex Portal Account");
        LOG.info("Sending onboarding email to " + user.getEmail() + " in " + orgId);
        sendEmail(user.getEmail(), subject, "email/en/onboarding/onboarding", variables);
    }

    @Async
    public void sendUnlockAccountEmail(UserAccount user) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("firstName", user.getFirstName());
        // The unlock link also uses the reset-password token, so it is built from whatever token
        // the user holds at send time.
        variables.put("link", getBaseURL() + "/unlock-account/" + user.getResetPasswordToken());
        String subject = readSubjectFromFile(unlockEmailSubjectFile, "[Obnonex] Unlock your Account");
        sendEmail(user.getEmail(), subject, "email/en/unlock/unlock", variables);
    }

    @Async
    public void sendOtpEmail(UserAccount user) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("firstName", user.getFirstName());
        // The user's MFA code is placed in the mail body through the template.
        variables.put("code", user.getMfaCode());

        String subject = composeOtpSubjectFromTemplate(variables);

        sendEmail(user.getEmail(), subject, "email/en/otp/otp", variables);
    }

    @Async
    public void sendArmrPushEmail(ArmrPushPolicy armrPushPolicy, List<UserAccount> recipients) {
        if (!configureEmailSenderIfEnabled()) {
            return;
        }

        // The subject is read once before the loop and shared by all recipients.
        String subject = readSubjectFromFile(armrPushEmailSubjectFile, "[Obnonex] New ARMR applied");

        Map<String, Object> variables = new HashMap<>();
        // This is true only for ON_ENABLED; any other policy, null included, gives false.
        variables.put("enabled", (armrPushPolicy == ArmrPushPolicy.ON_ENABLED));

        recipients.forEach(recipient -> {
            try {
                variables.put("firstName", recipient.getFirstName());
                sendEmail(recipient.getEmail(), subject, "email/en/armr-push/armr-push", variables);
            } catch (Exception ex) {
                LOG.error(String.format(
                        "ARMR push email could not be sent to %s.", recipient), ex);
            }
        });
    }
}
