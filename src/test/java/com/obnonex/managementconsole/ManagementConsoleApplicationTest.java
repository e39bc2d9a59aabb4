/*
 * Smoke test that the whole application context starts under the test profile and that the
 * actuator health endpoint answers.
 */
package com.obnonex.managementconsole;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ManagementConsoleApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void startsAndAnswersHealth() throws Exception {
        // Called without any Authorization header, so the endpoint must answer anonymous requests,
        // and the aggregated status must read UP.
        mockMvc.perform(get("/actuator/health"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.status").value("UP"));
    }
}
