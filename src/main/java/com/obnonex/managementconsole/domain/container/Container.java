/*
 * JPA entity for the container table, with changes audited by Envers. It records the platform a
 * runtime sits on, the home and agent paths, and the runtime's version and language. Equality and
 * hashing come from BaseEntity through the sequence-assigned id.
 */
package com.obnonex.managementconsole.domain.container;

import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.instance.InstanceRuntimeLanguage;
import com.obnonex.managementconsole.domain.platform.Platform;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * The runtime on a platform that an agent runs in: one per onboarded instance.
 */
@Entity
@Audited
@Table(name = "container")
public class Container extends BaseEntity<Integer> {

    private static final long serialVersionUID = -5013268739471256315L;

    /**
     * The id is taken from container_container_id_seq when the entity is persisted, one value per
     * insert because allocationSize is 1. Until then it is null, and BaseEntity treats the
     * container as equal only to itself.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "container_seq_gen")
    @SequenceGenerator(name = "container_seq_gen", sequenceName = "container_container_id_seq", allocationSize = 1)
    @Column(name = "container_id")
    private Integer id;

    /**
     * Many containers may share one platform through the platform_id foreign key. No cascade is
     * set, so the platform must already be persisted; by the JPA default, a many-to-one link is
     * fetched eagerly.
     */
    @ManyToOne
    @JoinColumn(name = "platform_id")
    private Platform platform;

    private String obnonexHome;

    private String agentPath;

    private String runtimeHome;

    private String runtimeVersion;

    /**
     * The enum constant's name is stored, so reordering the constants is harmless but renaming one
     * breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private InstanceRuntimeLanguage runtimeLanguage;

    /**
     * There is no setter for the id, so only the sequence assigns it.
     */
    @Override
    public Integer getId() {
        return id;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getObnonexHome() {
        return obnonexHome;
    }

    public void setObnonexHome(String obnonexHome) {
        this.obnonexHome = obnonexHome;
    }

    public String getAgentPath() {
        return agentPath;
    }

    public void setAgentPath(String agentPath) {
        this.agentPath = agentPath;
    }

    public String getRuntimeHome() {
        return runtimeHome;
    }

    public void setRuntimeHome(String runtimeHome) {
        this.runtimeHome = runtimeHome;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public InstanceRuntimeLanguage getRuntimeLanguage() {
        return runtimeLanguage;
    }

    public void setRuntimeLanguage(InstanceRuntimeLanguage runtimeLanguage) {
        this.runtimeLanguage = runtimeLanguage;
    }
}
