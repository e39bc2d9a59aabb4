/*
 * A persisted record, stored in the activity table, that links one notification to one
 * application. Its id comes from a database sequence, and it is set only when the record is
 * persisted.
 */
package com.obnonex.managementconsole.domain.report;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.application.Application;
import com.obnonex.managementconsole.domain.notification.Notification;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

@Entity
@Table(name = "activity")
public class ApplicationActivity extends BaseEntity<Integer> {

    private static final long serialVersionUID = 4498138962097062823L;

    /**
     * With allocationSize = 1, every insert takes exactly one value from activity_activity_id_seq,
     * with no ids reserved in blocks. This keeps the ids in step with the database sequence's own
     * increment.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "activity_seq_gen")
    @SequenceGenerator(name = "activity_seq_gen", sequenceName = "activity_activity_id_seq", allocationSize = 1)
    @Column(name="activity_id")
    private Integer id;

    /**
     * Many activity rows can refer to the same notification.
     */
    @ManyToOne
    @JoinColumn(name = "notification_id")
    private Notification notification;

    /**
     * The application is loaded lazily and left out of JSON. Serializing an activity therefore
     * neither writes out the application nor touches the lazy reference.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_id")
    @JsonIgnore
    private Application application;

    /**
     * JPA needs this no-argument constructor to build instances when reading rows.
     */
    public ApplicationActivity() { }

    /**
     * The id stays null until the entity is saved, because the sequence assigns it.
     */
    public ApplicationActivity(Notification notification, Application application) {
        this.notification = notification;
        this.application = application;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }

    public Application getApplication() {
        return application;
    }

}
