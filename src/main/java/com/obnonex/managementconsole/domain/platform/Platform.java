package com.obnonex.managementconsole.domain.platform;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * A host that runs agents, shared by every container reported with the same name and address.
 */
@Entity
@Audited
@Table(name = "platform")
public class Platform extends BaseEntity<Integer> {

    private static final long serialVersionUID = 6358104781349706721L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "platform_seq_gen")
    @SequenceGenerator(name = "platform_seq_gen", sequenceName = "platform_platform_id_seq", allocationSize = 1)
    @Column(name = "platform_id")
    private Integer id;

    private String fqdn;

    private String ipAddress;

    private String operatingSystemName;

    private String operatingSystemVersion;

    private String architecture;

    @Override
    public Integer getId() {
        return id;
    }

    public String getFqdn() {
        return fqdn;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOperatingSystemName() {
        return operatingSystemName;
    }

    public void setOperatingSystemName(String operatingSystemName) {
        this.operatingSystemName = operatingSystemName;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }

    public void setOperatingSystemVersion(String operatingSystemVersion) {
        this.operatingSystemVersion = operatingSystemVersion;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    @Override
    public String toStringHook() {
        return ", fqdn=" + fqdn + ", ipAddress=" + ipAddress;
    }
}
