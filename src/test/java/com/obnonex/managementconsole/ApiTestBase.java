/*
 * Base for API tests that run the full application context with MockMvc against an in-JVM
 * Elasticsearch node and a GreenMail SMTP server. Before each test, the stored mail server
 * settings are pointed at GreenMail's port and the current security settings JSON is captured.
 * After each test that JSON is written back, so changes made through changeSecuritySettings last
 * for one test only. Subclasses create uniquely named database users and read received mails as
 * plain text, taking tokens from the links in them.
 */
package com.obnonex.managementconsole;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obnonex.managementconsole.domain.systemsetting.MailServerSettings;
import com.obnonex.managementconsole.domain.systemsetting.SecuritySettings;
import com.obnonex.managementconsole.domain.systemsetting.SystemSetting;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingCode;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingRepository;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingType;
import com.obnonex.managementconsole.domain.useraccount.AuthenticationType;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;

import jakarta.mail.Multipart;
import jakarta.mail.Part;

import java.time.ZonedDateTime;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The started program with its real security chain, the Elasticsearch node of this JVM, a GreenMail SMTP server that the stored mail settings point
 * at, and helpers for test users, security settings (restored after each test) and received e-mails.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ApiTestBase {

    /**
     * Static and on a dynamic port, so one SMTP server serves all tests of a class and its port is
     * known only at run time; that is why the port is written into the mail settings before each
     * test.
     */
    @RegisterExtension
    protected static final GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected UserAccountRepository userAccountRepository;

    @Autowired
    protected PasswordEncoder passwordEncoder;

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private SystemSettingRepository systemSettingRepository;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Raw JSON of the security settings as stored when the test started; it is written back after
     * the test.
     */
    private String securitySettings;

    @DynamicPropertySource
    static void elasticsearchOfThisJvm(DynamicPropertyRegistry registry) {
        // ElasticsearchTestNode.address starts the node on first use, so the node is running by
        // the time the context reads the property.
        registry.add("elasticsearch.address", ElasticsearchTestNode::address);
    }

    @BeforeEach
    void storeMailServerOfGreenMail() {
        systemSettingService.updateEmailSettings(new MailServerSettings.Builder("localhost",
                greenMail.getSmtp().getPort(), "console@localhost").with(builder -> {
                    builder.fromName = "Console";
                    builder.enabled = true;
                }).build());
        // Read from the repository, not the service, so the exact stored JSON can be restored
        // later. orElseThrow fails the test if no security setting row exists.
        securitySettings = systemSettingRepository.findById(SystemSettingCode.SECURITY_SETTINGS).orElseThrow().getValue();
    }

    @AfterEach
    void restoreSecuritySettings() {
        saveSecuritySettings(securitySettings);
    }

    /**
     * Loads the settings through the service, lets the test change the object, then stores its
     * Jackson serialization straight through the repository.
     */
    protected void changeSecuritySettings(Consumer<SecuritySettings> change) throws Exception {
        final SecuritySettings settings = systemSettingService.loadSecuritySettings();
        change.accept(settings);
        saveSecuritySettings(objectMapper.writeValueAsString(settings));
    }

    private void saveSecuritySettings(String json) {
        systemSettingRepository.save(new SystemSetting(SystemSettingCode.SECURITY_SETTINGS, SystemSettingType.JSON, json));
    }

    /**
     * A database user with a name (and e-mail address) of its own.
     */
    protected UserAccount createUser(String namePrefix, String password) {
        final UserAccount user = new UserAccount();
        // The nanoTime suffix keeps usernames, and the e-mail addresses built from them, unique
        // across tests that share one database.
        user.setUsername(namePrefix + System.nanoTime());
        user.setEmail(user.getUsername() + "@example.com");
        user.setFirstName("Test");
        user.setAuthenticationType(AuthenticationType.DATABASE);
        // Encoded with the application's PasswordEncoder, so sign-in with the plain password
        // works.
        user.setPassword(passwordEncoder.encode(password));
        user.setPasswordCreationDate(ZonedDateTime.now());
        return userAccountRepository.save(user);
    }

    /**
     * The plain text of the n-th e-mail received in this test (from 1), once it has come.
     */
    protected String mail(int n) throws Exception {
        // Waits up to five seconds until at least n messages have arrived, then takes the n-th
        // one; for n = 2 that is array index 1.
        assertTrue(greenMail.waitForIncomingEmail(5000, n), "no e-mail " + n);
        return plainText(greenMail.getReceivedMessages()[n - 1]);
    }

    /**
     * The token at the end of a link .../path/{token} in the text.
     */
    protected static String linkToken(String text, String path) {
        // path is used as a regular expression, and \S+ takes everything up to the next
        // whitespace. In "see /reset/abc123 now" with path reset, the token is abc123, but a
        // trailing full stop would be kept as part of it. Only the first link counts.
        final Matcher matcher = Pattern.compile("/" + path + "/(\\S+)").matcher(text);
        assertTrue(matcher.find(), "no link to " + path + " in: " + text);
        return matcher.group(1);
    }

    /**
     * Searches depth first and returns the first text/plain part. Returns null if there is none,
     * as for a message with only an HTML part.
     */
    protected static String plainText(Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            return (String) part.getContent();
        }
        if (part.isMimeType("multipart/*")) {
            final Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                final String text = plainText(multipart.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
