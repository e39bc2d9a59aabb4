/*
 * Maps a row of the instance table as a JPA entity audited by Hibernate Envers, linking an
 * instance to the container it runs in and to the application it is assigned to. Four named entity
 * graphs declare which lazy associations to load together; InstanceRepository refers to them by
 * name to fetch container and platform, the application, the application's policy and rules file,
 * or the application's team in one query. Most fields are persisted, but previousName and online
 * are transient and only written out to JSON. New objects start with the defaults set on the
 * fields, such as status UNASSIGNED and a last status call time equal to construction time.
 */
package com.obnonex.managementconsole.domain.instance;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.container.Container;
import com.obnonex.managementconsole.domain.discovery.DiscoveryEnabled;

import jakarta.persistence.CascadeType;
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
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.NamedEntityGraphs;
import jakarta.persistence.NamedSubgraph;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.lang.module.ModuleDescriptor;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@NamedEntityGraphs({
        // The containerWithPlatform subgraph is declared again in the second graph because a
        // subgraph belongs to the graph that declares it.
        @NamedEntityGraph(name = "instanceWithContainerAndPlatform",
                attributeNodes = {@NamedAttributeNode(value = "container", subgraph = "containerWithPlatform")},
                subgraphs = {
                        @NamedSubgraph(name = "containerWithPlatform", attributeNodes = @NamedAttributeNode("platform"))
                }),
        @NamedEntityGraph(name = "instanceWithContainerAndPlatformAndApplication",
                attributeNodes = {
                        @NamedAttributeNode(value = "container", subgraph = "containerWithPlatform"),
                        @NamedAttributeNode("application")
                },
                subgraphs = {
                        @NamedSubgraph(name = "containerWithPlatform", attributeNodes = @NamedAttributeNode("platform"))
                }),
        @NamedEntityGraph(name = "instanceWithApplicationAndPolicyAndRulesFile",
                attributeNodes = {@NamedAttributeNode(value = "application", subgraph = "applicationWithPolicyAndRulesFile")},
                subgraphs = {
                        @NamedSubgraph(name = "applicationWithPolicyAndRulesFile", attributeNodes = @NamedAttributeNode(value = "policy", subgraph = "policyWithRulesFile")),
                        @NamedSubgraph(name = "policyWithRulesFile", attributeNodes = @NamedAttributeNode("rulesFile")),
                }),
        @NamedEntityGraph(name = "instanceWithApplicationAndTeam",
            attributeNodes = {@NamedAttributeNode(value = "application", subgraph = "applicationWithTeam")},
            subgraphs = {
                @NamedSubgraph(name = "applicationWithTeam", attributeNodes = @NamedAttributeNode("team"))
            })
})
@Entity
@Audited
@Table(name = "instance")
public class Instance extends BaseEntity<Integer> {

    // *****************************************************************************************************************
    // Serialization
    // *****************************************************************************************************************

    private static final long serialVersionUID = -8886393829601228779L;

    // *****************************************************************************************************************
    // Variables
    // *****************************************************************************************************************

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "instance_seq_gen")
    @SequenceGenerator(name = "instance_seq_gen", sequenceName = "instance_id_seq", allocationSize = 1)
    @Column(name = "instance_id")
    private Integer id;

    // Lazy, so the container is only loaded when accessed in an open session or through a graph
    // above; CascadeType.ALL applies persist, merge, remove, refresh and detach on the instance to
    // its container too.
    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "container_id")
    private Container container;

    // Stored as the constant's name, so renaming an InstanceStatus constant stops existing rows
    // from mapping to it.
    @Enumerated(EnumType.STRING)
    @Column(name = "status_code")
    private InstanceStatus status = InstanceStatus.UNASSIGNED;

    // Defaults to the moment the object is built and is kept out of the Envers audit tables; JSON
    // uses whole seconds, and the X pattern appends the zone offset, for example Z for UTC.
    @Column(name = "last_status_call_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @NotAudited
    private ZonedDateTime lastStatusCallDate = ZonedDateTime.now();

    @Column(name = "application_path")
    private String applicationPath;

    @Column(name = "application_args")
    private String applicationArgs;

    // Lazy and without cascade, so saving only writes application_id and the referenced
    // application must already be persisted.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_id")
    private Application application;

    private String name;

    // Never stored; READ_ONLY means it appears in responses but is ignored when a request body is
    // read, and it stays null unless code sets it on the loaded object.
    @Transient
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private String previousName;

    @Column(name = "alias_name")
    private String alias;

    @Column(name = "plugin_version")
    private String pluginVersion;

    @Column(name = "product_type")
    private String productType;

    // Handled like previousName: not a column, not accepted from request bodies, and false until
    // something sets it.
    @Transient
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private boolean online;
    
    @Column(name = "armr_min_version")
    private String armrMinVersion;

    @Column(name = "armr_max_version")
    private String armrMaxVersion;

    // One comma-joined string, which the List overload of setArmrModels builds.
    @Column(name = "armr_models")
    private String armrModels;

    @Enumerated(EnumType.STRING)
    @Column(name = "event_write_status")
    private InstanceEventWriteStatus eventWriteStatus = InstanceEventWriteStatus.UNKNOWN;

    // Kept out of audit history and formatted like lastStatusCallDate, but starts null instead of
    // at construction time.
    @Column(name = "last_event_write_date")
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssX")
    @NotAudited
    private ZonedDateTime lastEventWriteDate;

    @Column(name = "event_buffer_size")
    @NotAudited
    private Integer eventBufferSize;

    // Mapped to a column named after the field; InstanceFilter offers a matching deleted
    // criterion.
    private boolean deleted = false;

    @Enumerated(EnumType.STRING)
    @Column(name = "discovery_enabled")
    private DiscoveryEnabled discoveryEnabled = DiscoveryEnabled.INHERITED;

    @Enumerated(EnumType.STRING)
    @Column(name = "discovery_status")
    private InstanceDiscoveryStatus discoveryStatus = InstanceDiscoveryStatus.NONE;

    // Boxed so that null can stand for no recorded discovery timestamp.
    @Column(name = "latest_discovery_ts")
    private Long latestDiscoveryTimestamp;

    // *****************************************************************************************************************
    // Constructors
    // *****************************************************************************************************************

    public Instance() {
    }

    // Sets only the id; every other field keeps its declared default, so lastStatusCallDate is the
    // construction time, not any stored value.
    public Instance(Integer id) {
        this.id = id;
    }

    // *****************************************************************************************************************
    // Getters & Setters
    // *****************************************************************************************************************

    public Long getLastStatusCallSecondsAgo() {
        // Subtracts epoch seconds, so a last call at epoch second 1000 read at 1090 gives 90; a
        // time in the future gives a negative result, and lastStatusCallDate must not be null.
        return ZonedDateTime.now().toEpochSecond() - this.lastStatusCallDate.toEpochSecond();
    }

    // There is no setId: the id comes from instance_id_seq with allocationSize 1, so each insert
    // takes one sequence value, or from the Instance(Integer) constructor.
    @Override
    public Integer getId() {
        return this.id;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public InstanceStatus getStatus() {
        return status;
    }

    public void setStatus(InstanceStatus status) {
        this.status = status;
    }

    public ZonedDateTime getLastStatusCallDate() {
        return lastStatusCallDate;
    }

    public void setLastStatusCallDate(ZonedDateTime lastStatusCallDate) {
        this.lastStatusCallDate = lastStatusCallDate;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public String getApplicationArgs() {
        return applicationArgs;
    }

    public void setApplicationArgs(String applicationArgs) {
        this.applicationArgs = applicationArgs;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviousName() {
        return previousName;
    }

    public void setPreviousName(String previousName) {
        this.previousName = previousName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    // setArmrVersions parses the comma-separated armrVersions string and stores its lowest and highest version.
    public void setArmrVersions(String armrVersions) {
        // A null argument leaves both stored versions as they were.
        if (armrVersions == null) {
            return;
        }
        // Parts are not trimmed before parsing, so "1.0, 2.0" hands " 2.0" to Version.parse, which
        // throws IllegalArgumentException, as it does for an empty part from an empty string or
        // two adjacent commas.
        String[] versions = armrVersions.split(",");
        // Version compares component by component, numerically, so "1.2,1.10,1.9" gives minimum
        // 1.2 and maximum 1.10, where string order would pick 1.9; an input of only commas splits
        // into no parts and get() throws NoSuchElementException.
        this.armrMinVersion =  Arrays.stream(versions).map(ModuleDescriptor.Version::parse).min(ModuleDescriptor.Version::compareTo).get().toString();
        // toString returns the part's text as written, so "1.10" is stored unchanged.
        this.armrMaxVersion =  Arrays.stream(versions).map(ModuleDescriptor.Version::parse).max(ModuleDescriptor.Version::compareTo).get().toString();
    }

    public String getArmrMinVersion() {
        return armrMinVersion;
    }

    public void setArmrMinVersion(String armrMinVersion) {
        this.armrMinVersion = armrMinVersion;
    }

    public String getArmrMaxVersion() {
        return armrMaxVersion;
    }

    public void setArmrMaxVersion(String armrMaxVersion) {
        this.armrMaxVersion = armrMaxVersion;
    }

    public String getArmrModels() {
        return armrModels;
    }

    public void setArmrModels(String armrModels) {
        this.armrModels = armrModels;
    }

    // Joins the list with commas, so ["a", "b"] is stored as "a,b".
    public void setArmrModels(List<String> armrModels) {
        // A null or empty list leaves the stored models in place rather than clearing them.
        if (armrModels == null || armrModels.isEmpty()) {
            return;
        }
        this.armrModels = String.join(",", armrModels);
    }

    public InstanceEventWriteStatus getEventWriteStatus() {
        return eventWriteStatus;
    }

    public void setEventWriteStatus(InstanceEventWriteStatus eventWriteStatus) {
        this.eventWriteStatus = eventWriteStatus;
    }

    public ZonedDateTime getLastEventWriteDate() {
        return lastEventWriteDate;
    }

    public void setLastEventWriteDate(ZonedDateTime lastEventWriteDate) {
        this.lastEventWriteDate = lastEventWriteDate;
    }

    public Integer getEventBufferSize() {
        return eventBufferSize;
    }

    public void setEventBufferSize(Integer eventBufferSize) {
        this.eventBufferSize = eventBufferSize;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public DiscoveryEnabled getDiscoveryEnabled() {
        return discoveryEnabled;
    }

    public void setDiscoveryEnabled(DiscoveryEnabled discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    public InstanceDiscoveryStatus getDiscoveryStatus() {
        return discoveryStatus;
    }

    public void setDiscoveryStatus(InstanceDiscoveryStatus discoveryStatus) {
        this.discoveryStatus = discoveryStatus;
    }

    public Long getLatestDiscoveryTimestamp() {
        return latestDiscoveryTimestamp;
    }

    public void setLatestDiscoveryTimestamp(Long latestDiscoveryTimestamp) {
        this.latestDiscoveryTimestamp = latestDiscoveryTimestamp;
    }

}
