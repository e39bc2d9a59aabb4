/*
 * JPA entity for a protected application, stored in the application table and audited by Envers,
 * except for its team link. It holds descriptive fields, the operating system and database stored
 * as enum names, an application key with an enabled flag, a soft-delete flag, an optional purge
 * interval and a discovery setting. It also has many-to-one links to a policy and a team. JSON
 * output is shaped by views: the descriptive fields, policyId and teamId appear in the Restricted
 * view, the key, policy and team objects are never serialized, and null properties are omitted.
 */
package com.obnonex.managementconsole.domain.application;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.team.Team;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Table(name = "application")
@JsonView(Views.Detailed.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Audited
public class Application extends BaseEntity<Integer> {

    private static final long serialVersionUID = 7913746611369054632L;

    /**
     * Ids come from application_application_id_seq with an allocation size of 1, so each insert
     * draws exactly one value from the database sequence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "application_seq_gen")
    @SequenceGenerator(name = "application_seq_gen", sequenceName = "application_application_id_seq", allocationSize = 1)
    @Column(name = "application_id")
    @JsonView(Views.Restricted.class)
    private Integer id;

    @NotNull
    @Size(max = 128)
    @Column(name = "name")
    @JsonView(Views.Restricted.class)
    private String name;

    @Column(name = "description")
    @JsonView(Views.Restricted.class)
    private String description;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "operating_system_code")
    @JsonView(Views.Restricted.class)
    private OperatingSystem operatingSystem;

    @Enumerated(EnumType.STRING)
    @Column(name = "database_code")
    @JsonView(Views.Restricted.class)
    private Database database;

    /**
     * Never serialized with the entity; clients read it through the application-key endpoints,
     * which return a separate ApplicationKey object.
     */
    @JsonIgnore
    @Column(name = "application_key")
    private String applicationKey;

    /**
     * Defaults to false, so a new application is not found by
     * findByApplicationKeyAndAppKeyEnabledTrue until its key is explicitly enabled.
     */
    @NotNull
    @Column(name = "app_key_enabled")
    private boolean appKeyEnabled = false;

    /**
     * Soft-delete flag with no column annotation, so it maps to the default column for the field.
     * The repository finders filter on deleted = false instead of relying on removed rows.
     */
    private Boolean deleted = false;

    /**
     * Loaded eagerly together with the application, and exposed to clients only as its id through
     * getPolicyId.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "policy_id")
    @JsonIgnore
    private Policy policy;
    
	/**
	 * findAllByDeletedFalseAndPurgeIntervalInHoursNotNull selects only the applications that have
	 * a value here.
	 */
	@Column(name = "purge_interval_in_hours")
	@JsonView(Views.Restricted.class)
    private Integer purgeIntervalInHours; // null == purge Disabled
	
	/**
	 * New applications start with discovery ENABLED unless it is set otherwise.
	 */
	@Enumerated(EnumType.STRING)
    @Column(name = "discovery_enabled")
    @JsonView(Views.Restricted.class)
	private DiscoveryEnabled discoveryEnabled = DiscoveryEnabled.ENABLED;

	/**
	 * Excluded from Envers auditing, so team reassignments leave no audit history. Clients see it
	 * only as teamId.
	 */
	@ManyToOne
    @JoinColumn(name = "team_id")
    @NotAudited
    @JsonIgnore
    private Team team;

    public Application() {
    }

    public Application(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Application(Integer id, String name, Policy policy) {
        this.id = id;
        this.name = name;
        this.policy = policy;
    }

    /**
     * Delegates id and name to the two-argument constructor, then sets the enum fields.
     */
    public Application(Integer id, String name, OperatingSystem operatingSystem, Database database) {
        this(id, name);
        this.operatingSystem = operatingSystem;
        this.database = database;
    }

    /**
     * Creates a new application from the create application request.
     *
     * @param request The request containing the necessary application information.
     */
    public Application(ApplicationRequest request) {
        // Copies only the four descriptive fields. Id, key, policy and team stay unset, and the
        // flags keep their field defaults.
        this.name = request.getName();
        this.description = request.getDescription();
        this.operatingSystem = request.getOperatingSystem();
        this.database = request.getDatabase();
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(OperatingSystem operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public boolean isAppKeyEnabled() {
        return appKeyEnabled;
    }

    public void setAppKeyEnabled(boolean appKeyEnabled) {
        this.appKeyEnabled = appKeyEnabled;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Replaces the ignored policy object in the Restricted JSON view, and is null when no policy
     * is assigned.
     */
    @JsonView(Views.Restricted.class)
    public Integer getPolicyId() {
        if (this.policy != null)
            return this.policy.getId();
        return null;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

	public Integer getPurgeIntervalInHours() {
		return purgeIntervalInHours;
	}

	public void setPurgeIntervalInHours(Integer purgeIntervalInHours) {
		this.purgeIntervalInHours = purgeIntervalInHours;
	}

    public DiscoveryEnabled getDiscoveryEnabled() {
        return discoveryEnabled;
    }

    public void setDiscoveryEnabled(DiscoveryEnabled discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    public Team getTeam() {
        return team;
    }

    @JsonView(Views.Restricted.class)
    public Integer getTeamId() {
        if (this.team != null)
            return this.team.getId();
        return null;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    /**
     * Contributes only the name, so the application key never appears in the string form.
     */
    @Override
    public String toStringHook() {
        return ", name=" + name;
    }
}
