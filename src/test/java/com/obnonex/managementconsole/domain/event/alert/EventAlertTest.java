/*
 * Tests event alerting end to end: storing per-severity settings, turning indexed agent events
 * into alerts, notifications, mails and webhook calls, and limiting who sees which alerts. Each
 * test runs as the admin whose bearer header signIn stores, and builds its own team, member and
 * onboarded instance through the API and the repositories. Events are written straight into
 * Elasticsearch as CEF lines, and EventAlertingTask is then run by hand in the test thread.
 * Webhook calls land in WebhookReceiver's queue, and mails land in the greenMail server of the
 * base class. switchAlertingOff runs after each test so settings stored by one test do not carry
 * into the next.
 */
package com.obnonex.managementconsole.domain.event.alert;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchInitialisation;
import com.obnonex.managementconsole.core.scheduled.EventAlertingTask;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.Database;
import com.obnonex.managementconsole.domain.application.OperatingSystem;
import com.obnonex.managementconsole.domain.event.alert.setting.EventAlertSettingRepository;
import com.obnonex.managementconsole.domain.instance.Instance;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.policy.PolicyRepository;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.team.TeamRepository;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;

import armrlang.api.core.ArmrSeverity;

import jakarta.mail.internet.MimeMessage;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.ResultActions;

import static com.obnonex.managementconsole.Agents.json;
import static com.obnonex.managementconsole.Agents.onboarding;
import static com.obnonex.managementconsole.Agents.send;
import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static com.obnonex.managementconsole.Logins.token;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class EventAlertTest extends ApiTestBase {

    /**
     * Used both when member() creates the user and later when that user signs in, so the two must
     * stay the same.
     */
    private static final String PASSWORD = "Member-pw-1";

    @Autowired
    private RestHighLevelClient esClient;

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private TeamRepository teamRepository;

    @Autowired
    private PolicyRepository policyRepository;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private EventAlertRepository alertRepository;

    @Autowired
    private EventAlertSettingRepository settingRepository;

    /**
     * Admin "Bearer ..." header, rebuilt before each test by signIn.
     */
    private String auth;

    /**
     * Points the webhook URL property at the local receiver; the first call to WebhookReceiver.url
     * loads that class, which starts its server once for the whole JVM.
     */
    @DynamicPropertySource
    static void webhook(DynamicPropertyRegistry registry) {
        registry.add("obnonex.webhook.urls", WebhookReceiver::url);
    }

    @BeforeEach
    void signIn() throws Exception {
        auth = bearer(adminToken(mockMvc));
    }

    /**
     * Settings live in the shared database, so each one is disabled and its lastRun cleared here
     * rather than relying on test order.
     */
    @AfterEach
    void switchAlertingOff() {
        settingRepository.findAll().forEach(setting -> {
            setting.setEnabled(false);
            setting.setLastRun(null);
            settingRepository.save(setting);
        });
    }

    /**
     * The second PUT sends enabled false with threshold 1, yet the GET still expects threshold 7,
     * interval 15 and both methods; disabling changes only the enabled flag and keeps the stored
     * values.
     */
    @Test
    void settingIsEnabledAndDisabledKeepingItsValues() throws Exception {
        setting("UNKNOWN", "{\"enabled\":true,\"threshold\":7,\"intervalInMinutes\":15,\"methods\":[\"EMAIL\",\"WEBHOOK\"]}")
                .andExpect(status().isOk());
        setting("UNKNOWN", "{\"enabled\":false,\"threshold\":1}").andExpect(status().isOk());

        // A JsonPath filter always yields an array, so the checks below use hasItem rather than an
        // equality check on one value.
        final String unknown = "$[?(@.severity == 'UNKNOWN')]";
        mockMvc.perform(get("/api/event-alert-setting").header("Authorization", auth))
                .andExpect(jsonPath("$[*].severity", containsInAnyOrder("UNKNOWN", "LOW", "MEDIUM", "HIGH", "VERY_HIGH")))
                .andExpect(jsonPath(unknown + ".enabled", hasItem(false)))
                .andExpect(jsonPath(unknown + ".threshold", hasItem(7)))
                .andExpect(jsonPath(unknown + ".intervalInMinutes", hasItem(15)))
                .andExpect(jsonPath(unknown + ".methods[*]", containsInAnyOrder("EMAIL", "WEBHOOK")));
    }

    /**
     * Five events are indexed for one node: sqli High twice, xss High once and sqli Low twice.
     * With only HIGH at threshold 2, sqli High (2 occurrences) gives one alert; xss (1) is below
     * the threshold and the Low events fall under another severity.
     */
    @Test
    void chainsAtTheThresholdBecomeAlertsNotificationsMailsAndWebhookCalls() throws Exception {
        // A fresh ElasticsearchInitialisation bean is given a refresh event, so its setup runs
        // before any events are indexed.
        context.getAutowireCapableBeanFactory().createBean(ElasticsearchInitialisation.class)
                .onApplicationEvent(new ContextRefreshedEvent(context));
        final Team team = team();
        final UserAccount member = member(team);
        final int node = instance(team).getId();
        // CEF extension fields appended to each event; nodeId ties the events to this test's
        // instance.
        final String block = "|nodeId=" + node + " mod=web act=block";
        // Each argument fills the signature id, name and severity of the CEF header, e.g. rule
        // name sqli with severity High, followed by the extension fields.
        index("RULE|sqli|High" + block, "RULE|sqli|High" + block, "RULE|xss|High" + block,
                "RULE|sqli|Low" + block, "RULE|sqli|Low" + block);
        setting("HIGH", "{\"enabled\":true,\"threshold\":2,\"intervalInMinutes\":5,\"methods\":[\"EMAIL\",\"WEBHOOK\"]}");
        // Drops bodies left by earlier tests, so the poll below can only see a call made by this
        // run.
        WebhookReceiver.BODIES.clear();

        // createBean builds an autowired task instance, so the alerting run happens now and
        // synchronously instead of waiting for the scheduler.
        context.getAutowireCapableBeanFactory().createBean(EventAlertingTask.class).generateEventAlerts();

        // The run must have taken its ShedLock lock, which leaves exactly one shedlock row named
        // eventAlerts.
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM shedlock WHERE name = ?", Integer.class, "eventAlerts"))
                .isEqualTo(1);
        // Alerts from other tests share the listing, so the checks filter on this test's instance
        // id; contains then requires exactly one alert, for sqli with 2 occurrences.
        final String ofNode = "$.content[?(@.instance.id == " + node + ")]";
        mockMvc.perform(get("/api/events/alerts?size=100&sort=endDate,desc").header("Authorization", auth))
                .andExpect(jsonPath(ofNode + ".rule", contains("sqli")))
                .andExpect(jsonPath(ofNode + ".occurrences", contains(2)));
        final String memberAuth = bearer(token(mockMvc, member.getUsername(), PASSWORD));
        // The member gets exactly one EVENT_ALERT notification, for the HIGH alert.
        mockMvc.perform(get("/api/notifications?types=EVENT_ALERT").header("Authorization", memberAuth))
                .andExpect(jsonPath("$.totalElements").value(1))
                .andExpect(jsonPath("$.content[0].notification.severity").value("HIGH"));
        // The webhook call may come from another thread, so poll waits up to 5 seconds; on timeout
        // it returns null and the assertion fails.
        assertThat(WebhookReceiver.BODIES.poll(5, TimeUnit.SECONDS)).contains("\"rule\":\"sqli\"", "\"occurrences\":2");
        // Waits up to 5000 ms for one incoming mail; the mail is expected to name the rule and to
        // carry the occurrence count and an unsubscribe link.
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        final MimeMessage mail = greenMail.getReceivedMessagesForDomain(member.getEmail())[0];
        assertThat(mail.getSubject()).contains("sqli");
        assertThat(plainText(mail)).contains("triggered 2 times", "/email-unsubscribe/");
    }

    /**
     * Two alerts are saved directly, one on an instance of the member's team and one on an
     * instance of a new team. The member must see exactly ["mine"], while the admin sees at least
     * both.
     */
    @Test
    void usersWithoutTheEventsPermissionSeeTheAlertsOfTheirTeamsOnly() throws Exception {
        final Team mine = team();
        final UserAccount member = member(mine);
        final ZonedDateTime now = ZonedDateTime.now();
        alertRepository.save(new EventAlert(instance(mine), "web", "mine", null, ArmrSeverity.LOW, now.minusHours(1), now, 3));
        alertRepository.save(new EventAlert(instance(team()), "web", "theirs", null, ArmrSeverity.LOW, now.minusHours(1), now, 3));

        mockMvc.perform(get("/api/events/alerts?size=1000").header("Authorization", bearer(token(mockMvc, member.getUsername(), PASSWORD))))
                .andExpect(jsonPath("$.content[*].rule", contains("mine")));
        mockMvc.perform(get("/api/events/alerts?size=1000").header("Authorization", auth))
                .andExpect(jsonPath("$.content[*].rule", hasItems("mine", "theirs")));
    }

    /**
     * Returns the ResultActions so a caller can assert on the response or ignore it.
     */
    private ResultActions setting(String severity, String json) throws Exception {
        return mockMvc.perform(put("/api/event-alert-setting/" + severity).header("Authorization", auth)
                .contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * The name gets a nanoTime suffix so repeated runs never clash on team names.
     */
    private Team team() throws Exception {
        final String id = mockMvc.perform(post("/api/teams").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Alerted" + System.nanoTime() + "\"}")).andReturn().getResponse().getContentAsString();
        // Strips every non-digit from the body, so it works only when the id's digits are the only
        // digits in the response, e.g. a body of 42 or {"id":42} gives 42.
        return teamRepository.findById(Integer.valueOf(id.replaceAll("\\D", ""))).orElseThrow();
    }

    /**
     * A user with no organisation role, a team member of the team.
     */
    private UserAccount member(Team team) throws Exception {
        // Adds the new user to the team with the role id in the request body and expects 204 No
        // Content.
        final UserAccount user = createUser("member", PASSWORD);
        mockMvc.perform(put("/api/teams/" + team.getId() + "/users").header("Authorization", auth)
                        .contentType(MediaType.APPLICATION_JSON).content("{\"usersToAdd\":[" + user.getId() + "],\"roleId\":4}"))
                .andExpect(status().isNoContent());
        return user;
    }

    /**
     * An instance of an application of the team, with a policy, onboarded by its agent and so with a container.
     */
    private Instance instance(Team team) throws Exception {
        // Policy, application and key names take nanoTime suffixes to stay unique across tests.
        final Policy policy = new Policy();
        policy.setName("Guard" + System.nanoTime());
        policy.setTeam(team);
        final Application application = new Application(null, "Shop" + System.nanoTime(), OperatingSystem.LINUX, Database.NONE);
        application.setPolicy(policyRepository.save(policy));
        application.setTeam(team);
        application.setApplicationKey("key" + System.nanoTime());
        // The key is enabled and sent in the onboarding request, and the node id from the answer
        // is used to load the stored Instance.
        application.setAppKeyEnabled(true);
        applicationRepository.save(application);
        return instanceRepository.findById(json(send(mockMvc, post("/api/nodes"), null,
                onboarding("shop.example", application.getApplicationKey()))).get("nodeId").asInt()).orElseThrow();
    }

    /**
     * Events as an agent sends them: CEF lines into today's index, a minute old.
     */
    private void index(String... events) throws Exception {
        // IMMEDIATE refresh makes the documents searchable as soon as the bulk call returns, so
        // the alerting run can find them.
        final BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (String event : events) {
            // The index name is today's UTC date with its dashes turned into dots, and rt is epoch
            // milliseconds one minute back, which keeps each event inside a recent window.
            bulk.add(new IndexRequest("events-" + LocalDate.now(ZoneOffset.UTC).toString().replace('-', '.')).source(Map.of("message",
                    "CEF:0|Obnonex|Agent|1.0|" + event + " rt=" + (System.currentTimeMillis() - 60_000))));
        }
        // A partial bulk failure would leave fewer events than expected, so any failure stops the
        // test here.
        assertThat(esClient.bulk(bulk, RequestOptions.DEFAULT).hasFailures()).isFalse();
    }
}
