package com.obnonex.managementconsole.core.websocket;

import com.obnonex.managementconsole.Logins;
import com.obnonex.managementconsole.core.scheduled.EnvironmentReportTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebsocketTest extends WebsocketTestBase {

    @Autowired
    private ConfigurableApplicationContext context;

    @Test
    void environmentReportIsPushedByItsTask() throws Exception {
        final BlockingQueue<String> received = subscribe(connect(Logins.bearer(Logins.adminToken(mockMvc))).get(5, TimeUnit.SECONDS),
                "/topic/public/environment");
        final EnvironmentReportTask task = context.getAutowireCapableBeanFactory().createBean(EnvironmentReportTask.class);

        assertThat(receive(received, task::sendEnvironmentReportTask)).contains("\"elasticsearch\":{\"status\":\"AVAILABLE\"}");
    }

    @Test
    void connectWithoutValidTokenIsRefused() {
        assertThrows(ExecutionException.class, () -> connect(null).get(5, TimeUnit.SECONDS));
        assertThrows(ExecutionException.class, () -> connect("Bearer not.a.token").get(5, TimeUnit.SECONDS));
    }
}
