/*
 * Checks that AgentPurgeTask.purgeOfflineInstances deletes instances whose last status call is
 * older than their application's purge interval. One application gets a 2-hour interval and two
 * instances built with the repositories, one silent for 3 hours and one for 1 hour. The task is
 * run by hand, and the test then checks the stored instances, the ShedLock row and the
 * INSTANCE_DELETED notifications seen by the admin.
 */
package com.obnonex.managementconsole.domain.instance;

import com.obnonex.managementconsole.ApiTestBase;
import com.obnonex.managementconsole.core.scheduled.AgentPurgeTask;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.application.ApplicationRepository;
import com.obnonex.managementconsole.domain.application.Database;
import com.obnonex.managementconsole.domain.application.OperatingSystem;
import com.obnonex.managementconsole.domain.container.Container;
import com.obnonex.managementconsole.domain.platform.Platform;
import com.obnonex.managementconsole.domain.platform.PlatformRepository;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class InstancePurgeTest extends ApiTestBase {

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ApplicationRepository applicationRepository;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private PlatformRepository platformRepository;

    @Test
    void instancesSilentLongerThanTheirApplicationsPurgeIntervalAreDeleted() throws Exception {
        final Application application = new Application(null, "Purging" + System.nanoTime(), OperatingSystem.LINUX, Database.NONE);
        // With a 2-hour interval, the instance silent for 3 hours is over the limit and the one
        // silent for 1 hour is under it.
        application.setPurgeIntervalInHours(2);
        applicationRepository.save(application);
        final int silent = instance(application, 3);
        final int recent = instance(application, 1);

        // createBean gives an autowired task instance, so the purge runs now in the test thread
        // rather than on schedule.
        context.getAutowireCapableBeanFactory().createBean(AgentPurgeTask.class).purgeOfflineInstances();

        // A purged instance is both marked deleted and detached from its application.
        assertThat(instanceRepository.findById(silent).orElseThrow()).matches(Instance::isDeleted)
                .matches(instance -> instance.getApplication() == null);
        assertThat(instanceRepository.findById(recent).orElseThrow().isDeleted()).isFalse();
        // The run must have taken its ShedLock lock named purgeOfflineInstances.
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM shedlock WHERE name = ?", Integer.class,
                "purgeOfflineInstances")).isEqualTo(1);
        // size=1000 keeps notifications from other tests from pushing this one off the first page;
        // only the silent instance may be referenced.
        mockMvc.perform(get("/api/notifications?types=INSTANCE_DELETED&size=1000").header("Authorization", bearer(adminToken(mockMvc))))
                .andExpect(jsonPath("$.content[*].notification.reference", hasItem(silent)))
                .andExpect(jsonPath("$.content[*].notification.reference", not(hasItem(recent))));
    }

    /**
     * The platform is saved first so the container refers to a stored row; the container itself is
     * only set on the instance, whose saved id is returned.
     */
    private int instance(Application application, int hoursSilent) {
        final Instance instance = new Instance();
        instance.setApplication(application);
        instance.setLastStatusCallDate(ZonedDateTime.now().minusHours(hoursSilent));
        final Container container = new Container();
        container.setPlatform(platformRepository.save(new Platform()));
        instance.setContainer(container);
        return instanceRepository.save(instance).getId();
    }
}
