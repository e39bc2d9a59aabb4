/*
 * Persistent record of one login attempt, holding username, client IP, outcome, attempt time and
 * an ignored flag. Lockout checks count recent failures, and unlocking sets ignored on those rows
 * so they stop counting.
 */
package com.obnonex.managementconsole.domain.login;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;

@Entity
@Table(name = "login_tracking")
public class LoginTracking extends BaseEntity<Integer> {

    /**
     * Ids come from the named database sequence, one value per fetch because allocationSize is 1;
     * the id appears in JSON only under the Restricted view or views extending it.
     */
    @Id
    @GeneratedValue(
        strategy = GenerationType.AUTO,
        generator = "login_tracking_seq_gen")
    @SequenceGenerator(
        name = "login_tracking_seq_gen",
        sequenceName = "login_tracking_login_tracking_id_seq",
        allocationSize = 1
    )
    @Column(name = "login_tracking_id")
    @JsonView(Views.Restricted.class)
    private Integer id;

    @Column(name = "ip_address")
    private String ipAddress;

    private String username;

    private boolean success;

    /**
     * Set by unlockAccount; an ignored row, like a success, prevents a lockout.
     */
    private boolean ignored;

    @Column(name = "login_attempt_date")
    private ZonedDateTime loginAttemptDate;

    /**
     * No-argument constructor needed by JPA to instantiate rows read from the database.
     */
    public LoginTracking() {
    }

    public LoginTracking(
            final String username,
            final String ipAddress,
            final boolean success) {
        this.username = username;
        this.ipAddress = ipAddress;
        this.success = success;
        // New attempts always start counting toward a lockout and are stamped with the current
        // time in the default zone.
        this.ignored = false;
        this.loginAttemptDate = ZonedDateTime.now();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public ZonedDateTime getLoginAttemptDate() {
        return loginAttemptDate;
    }

    public void setLoginAttemptDate(ZonedDateTime loginAttemptDate) {
        this.loginAttemptDate = loginAttemptDate;
    }
}
