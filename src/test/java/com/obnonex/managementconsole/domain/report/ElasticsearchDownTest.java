/*
 * Starts the whole program with its Elasticsearch address pointing at a local port where nothing
 * listens, then checks how the API and the start-up set-up behave. The environment report still
 * answers 200 but marks Elasticsearch as not available. An event report instead answers 504 with
 * the ES_UNAVAILABLE code. The start-up set-up, built as a bean by hand and handed a refresh
 * event, must fail with a connection error.
 */
package com.obnonex.managementconsole.domain.report;

import com.obnonex.managementconsole.core.elasticsearch.ElasticsearchInitialisation;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static com.obnonex.managementconsole.Logins.adminToken;
import static com.obnonex.managementconsole.Logins.bearer;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The program with an Elasticsearch address where nothing answers.
 */
@SpringBootTest(properties = "elasticsearch.address=http://localhost:1")
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ElasticsearchDownTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ConfigurableApplicationContext context;

    @Test
    void environmentReportSaysNotAvailableAndEventReportsAnswer504() throws Exception {
        // Both requests use an administrator token, so neither is refused for lack of rights.
        final String auth = bearer(adminToken(mockMvc));
        mockMvc.perform(get("/api/reports/environment").header("Authorization", auth))
                .andExpect(status().isOk()).andExpect(jsonPath("$.elasticsearch.status").value("NOT_AVAILABLE"));
        mockMvc.perform(get("/api/reports/events/severity-summary").header("Authorization", auth))
                .andExpect(status().isGatewayTimeout()).andExpect(jsonPath("$.errorCode").value("ES_UNAVAILABLE"));
    }

    @Test
    void setUpAtStartFails() {
        // createBean injects the set-up's dependencies from this context. Calling
        // onApplicationEvent directly runs its start-up work inside the assertion.
        assertThatThrownBy(() -> context.getAutowireCapableBeanFactory().createBean(ElasticsearchInitialisation.class)
                .onApplicationEvent(new ContextRefreshedEvent(context))).isInstanceOf(ConnectException.class);
    }
}
