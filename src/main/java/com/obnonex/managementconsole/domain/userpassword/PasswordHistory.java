/*
 * JPA entity for password_history holding one former hash, its creation time and the owning
 * account's id. Only the hash can be read back through this class; the date and account id are
 * written through setters and stored.
 */
package com.obnonex.managementconsole.domain.userpassword;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;

/**
 * A former password hash of a user account, kept so that a new password can be checked against it.
 */
@Entity
@Table(name = "password_history")
public class PasswordHistory extends BaseEntity<Integer> {

    private static final long serialVersionUID = 3297518409761325013L;

    /**
     * Drawn from a database sequence with allocationSize 1, so each insert fetches one value; null
     * until persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "password_history_seq_gen")
    @SequenceGenerator(name = "password_history_seq_gen", sequenceName = "password_history_password_history_id_seq", allocationSize = 1)
    @Column(name = "password_history_id")
    private Integer id;

    private String password;

    private ZonedDateTime passwordCreationDate;

    /**
     * A plain column, not a JPA relation, so nothing here cascades from or checks the account.
     */
    private Integer userAccountId;

    @Override
    public Integer getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordCreationDate(ZonedDateTime passwordCreationDate) {
        this.passwordCreationDate = passwordCreationDate;
    }

    public void setUserAccountId(Integer userAccountId) {
        this.userAccountId = userAccountId;
    }
}
