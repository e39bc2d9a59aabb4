/*
 * Starts the Spring Boot console with configuration-properties scanning, scheduling, async
 * execution and method-level security turned on. The single bean it adds backs ShedLock with a
 * JDBC lock table. Every scheduled lock is held for at most 30 minutes unless a task sets its own
 * limit.
 */
package com.obnonex.managementconsole;

import net.javacrumbs.shedlock.core.LockProvider;
import net.javacrumbs.shedlock.provider.jdbctemplate.JdbcTemplateLockProvider;
import net.javacrumbs.shedlock.spring.annotation.EnableSchedulerLock;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;

import javax.sql.DataSource;

@SpringBootApplication
@ConfigurationPropertiesScan
@EnableScheduling
@EnableAsync
@EnableMethodSecurity
@EnableSchedulerLock(defaultLockAtMostFor = "PT30M")
public class ManagementConsoleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ManagementConsoleApplication.class, args);
    }

    /**
     * Locks of the scheduled tasks, in the shedlock table of the default schema, so that one node runs each task.
     */
    @Bean
    public LockProvider lockProvider(DataSource dataSource) {
        // usingDbTime takes lock timestamps from the database clock, so nodes whose clocks differ
        // still agree on when a lock expires.
        return new JdbcTemplateLockProvider(JdbcTemplateLockProvider.Configuration.builder()
                .withJdbcTemplate(new JdbcTemplate(dataSource))
                .usingDbTime()
                .build());
    }
}
