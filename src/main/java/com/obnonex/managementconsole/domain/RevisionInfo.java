/*
 * Envers revision entity stored in revinfo: each audited change gets one row with a
 * sequence-generated number, a timestamp set by Envers and the acting user's id, which
 * RevisionInfoListener fills in when the revision is created.
 */
package com.obnonex.managementconsole.domain;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;

/**
 * Audit trail revision entity. Stores the revision number, timestamp and the user account that made the change.
 */
@Entity
@Table(name = "revinfo")
@RevisionEntity(RevisionInfoListener.class)
public class RevisionInfo extends BaseEntity<Integer> {

    /**
     * allocationSize 1 makes each revision take its number straight from revinfo_rev_id_seq, with
     * no block of numbers held in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "revinfo_seq_gen")
    @SequenceGenerator(name = "revinfo_seq_gen", sequenceName = "revinfo_rev_id_seq", allocationSize = 1)
    @RevisionNumber
    @Column(name = "rev_id")
    private int id;

    /**
     * Envers sets this when the revision is created; as a long it holds epoch milliseconds.
     */
    @RevisionTimestamp
    @Column(name = "rev_timestamp")
    private long timestamp;

    /**
     * Primitive int, so it stays 0 until the listener sets it.
     */
    @Column(name = "user_account_id")
    private int userAccountId;

    @Override
    public Integer getId() {
        // The primitive id is boxed to satisfy BaseEntity<Integer>, so this never returns null; an
        // unsaved row reports 0.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserAccountId(int userAccountId) {
        this.userAccountId = userAccountId;
    }

    public int getUserAccountId() {
        return userAccountId;
    }
}
