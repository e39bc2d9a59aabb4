/*
 * Runs the event alerting task once with Elasticsearch pointed at a port where nothing answers,
 * and checks that the VERY_HIGH failure is reported by both mail and webhook. Mail goes to an
 * in-process GreenMail SMTP server and webhook bodies to WebhookReceiver. The VERY_HIGH setting is
 * enabled with both methods only for this run and is disabled again in a finally block. The last
 * run time must stay null after the failed run.
 */
package com.obnonex.managementconsole.domain.event.alert;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obnonex.managementconsole.core.scheduled.EventAlertingTask;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSetting;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSettingMethod;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSettingRepository;
import com.obnonex.managementconsole.domain.systemsetting.MailServerSettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;

import armrlang.api.core.ArmrSeverity;

import jakarta.mail.internet.MimeMessage;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The alerting task with an Elasticsearch address where nothing answers.
 */
@SpringBootTest(properties = "elasticsearch.address=http://localhost:1")
@ActiveProfiles("test")
class EventAlertErrorTest {

    /**
     * A dynamic port keeps the SMTP server off any fixed port.
     */
    @RegisterExtension
    static final GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private EventAlertSettingRepository settingRepository;

    @DynamicPropertySource
    static void webhook(DynamicPropertyRegistry registry) {
        // The URL is read from WebhookReceiver through a supplier when the property is resolved.
        registry.add("obnonex.webhook.urls", WebhookReceiver::url);
    }

    @Test
    void elasticsearchFailureSendsTheAlertErrorMailAndWebhook() throws Exception {
        // Mail settings point at the GreenMail port and are switched on through the builder.
        systemSettingService.updateEmailSettings(new MailServerSettings.Builder("localhost",
                greenMail.getSmtp().getPort(), "console@localhost").with(builder -> builder.enabled = true).build());
        final EventAlertSetting setting = settingRepository.findById(ArmrSeverity.VERY_HIGH).orElseThrow();
        setting.setEnabled(true);
        setting.setMethods(Set.of(EventAlertSettingMethod.EMAIL, EventAlertSettingMethod.WEBHOOK));
        // Starting with no last run lets the final check show that the failed run recorded none.
        setting.setLastRun(null);
        settingRepository.save(setting);
        // Clearing the queue leaves only bodies from this run to poll.
        WebhookReceiver.BODIES.clear();
        try {
            // createBean builds a new task with its dependencies injected and runs it directly.
            context.getAutowireCapableBeanFactory().createBean(EventAlertingTask.class).generateEventAlerts();
        } finally {
            setting.setEnabled(false);
            settingRepository.save(setting);
        }

        // The webhook body names the severity and carries an error field.
        assertThat(WebhookReceiver.BODIES.poll(5, TimeUnit.SECONDS)).contains("\"severity\":\"VERY_HIGH\"", "\"error\":");
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        // The alert mail goes to admin@localhost; the first message received there is checked.
        final MimeMessage mail = greenMail.getReceivedMessagesForDomain("admin@localhost")[0];
        assertThat(mail.getSubject()).contains("VERY_HIGH");
        assertThat(GreenMailUtil.getBody(mail)).contains("could not be made");
        assertThat(settingRepository.findById(ArmrSeverity.VERY_HIGH).orElseThrow().getLastRun()).isNull();
    }
}
