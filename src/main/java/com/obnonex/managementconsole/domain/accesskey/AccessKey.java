package com.obnonex.managementconsole.domain.accesskey;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.team.Team;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.time.ZonedDateTime;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * Entity Class representing a WTK AccessKey
 */
@Entity
@Audited
@Table(name = "access_key")
public class AccessKey extends BaseEntity<Integer> {

    /**
     * Key generation uses a dedicated sequence with allocationSize 1, so every insert draws one
     * value from access_key_access_key_id_seq with no pre-allocated block of ids.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "access_key_seq_gen")
    @SequenceGenerator(name = "access_key_seq_gen", sequenceName = "access_key_access_key_id_seq", allocationSize = 1)
    @Column(name = "access_key_id")
    @JsonView(Views.Restricted.class)
    private Integer id;

    @Column(name = "access_key")
    private String accessKey;  // The access key string.

    /**
     * Excluded from JSON, so the secret never appears when an AccessKey is serialized; create
     * returns it separately through CreateAccessKeyResponse.
     */
    @Column(name = "secret_key")
    @JsonIgnore
    private String secretKey;  // The secret key.

    /**
     * Defaults apply only to new instances; rows loaded from the database overwrite them, and
     * findActiveAccessKey matches only enabled = '1' and deleted = '0'.
     */
    private Boolean enabled = true;  // Flag to control the enabled status of the access key. Default is enabled.
    private Boolean deleted = false;  // Flag to control the deleted status of the access key. Default is 'not deleted'
    /**
     * Set to the moment the object is built, so any instance created in code gets a creation time
     * even if the caller never sets one.
     */
    @Column(name = "creation_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime creationDate = ZonedDateTime.now();  // When the access key was created.

    /**
     * Kept out of the audit history, so stamping the last use does not add an audit revision for
     * every lookup.
     */
    @Column(name = "last_used_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @NotAudited
    private ZonedDateTime lastUsedDate;  // When the access key was last used.

    /**
     * A null expiration date means the key never expires; the active-key query accepts null or any
     * time later than now.
     */
    @Column(name = "expiration_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    private ZonedDateTime expirationDate;  // When the access key is due to expire.


    /**
     * The team is hidden from JSON and not audited; clients see only the id through getTeamId, and
     * a key may have no team at all.
     */
    @ManyToOne
    @JoinColumn(name = "team_id")
    @NotAudited
    @JsonIgnore
    private Team team;  // The team which the access key belongs to.

    /**
     * @return id
     */
    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Set the id
     *
     * @param id the id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get the access key string
     *
     * @return the access key string
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Set the access key string
     *
     * @param accessKey the access key string
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Get the secret key for this access key
     *
     * @return the secret key for this access key
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Set the secret key for this access key.
     *
     * @param secretKey the secret key for this access key.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Get the enabled status of this access key
     *
     * @return the enabled status of this access key
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Set the enabled status of this access key.
     *
     * @param enabled the enabled status of this access key
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get the deleted status of this access key
     *
     * @return the deleted status of this access key
     */
    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * Set the deleted status of this access key
     *
     * @param deleted the deleted status of this access key
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Get the creation date of this access key
     *
     * @return the creation date of this access key
     */
    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    /**
     * Set the creation date of this access key
     *
     * @param creationDate the creation date of this access key
     */
    public void setCreationDate(ZonedDateTime creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Get the last-used date of this access key
     *
     * @return the last-used date of this access key
     */
    public ZonedDateTime getLastUsedDate() {
        return lastUsedDate;
    }

    /**
     * Set the last-used date of this access key
     *
     * @param lastUsedDate the last-used date of this access key
     */
    public void setLastUsedDate(ZonedDateTime lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }

    /**
     * Get the expiration date of this access key
     *
     * @return the expiration date of this access key
     */
    public ZonedDateTime getExpirationDate() {
        return expirationDate;
    }

    /**
     * Set the expiration date of this access key
     *
     * @param expirationDate the expiration date of this access key
     */
    public void setExpirationDate(ZonedDateTime expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Get the team which this access key belongs to
     *
     * @return the team which this access key belongs to
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Get the team id of the team which this access key belongs to
     *
     * @return the team id of the team which this access key belongs to
     */
    @JsonView(Views.Restricted.class)
    public Integer getTeamId() {
        // Returns null when the key has no team, so the JSON teamId field is null rather than
        // failing.
        if (team != null) return team.getId();
        return null;
    }

    /**
     * Set the team which this access key belongs to
     *
     * @param team the team which this access key belongs to
     */
    public void setTeam(Team team) {
        this.team = team;
    }
}
