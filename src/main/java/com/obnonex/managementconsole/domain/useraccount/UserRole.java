/*
 * Read-only JPA entity for user_role: it has no setters, so roles are changed only in the
 * database. Its permissions come eagerly through the user_role_permission join table, linking
 * role_id to permission_code. hasPermission is the check UserAccount uses for both organisation
 * and team rights.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.BaseEntity;
import com.obnonex.managementconsole.domain.Views;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;

/**
 * A named set of permissions. Roles are seeded by the schema scripts; an organisation role is
 * given to a user account, a team role to a user's membership of a team.
 */
@Entity
@Table(name = "user_role")
@JsonView(Views.Restricted.class)
public class UserRole extends BaseEntity<Integer> {

    private static final long serialVersionUID = 4619213750824463311L;

    /**
     * Not generated, so a role row needs an explicit id.
     */
    @Id
    @Column(name = "role_id")
    private Integer id;

    private String name;

    /**
     * Boxed flags, so a row with no value reads as null rather than false.
     */
    private Boolean isOrgRole;

    private Boolean isTeamRole;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "user_role_permission", joinColumns = @JoinColumn(name = "role_id"),
            inverseJoinColumns = @JoinColumn(name = "permission_code"))
    private Set<UserPermission> permissions = new HashSet<>();

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getIsOrgRole() {
        return isOrgRole;
    }

    public Boolean getIsTeamRole() {
        return isTeamRole;
    }

    public Set<UserPermission> getPermissions() {
        return permissions;
    }

    boolean hasPermission(Permission permission) {
        // Enum constants are unique, so == compares permissions by value; a role with no
        // permissions returns false.
        return permissions.stream().anyMatch(userPermission -> userPermission.getPermission() == permission);
    }

    @Override
    public String toStringHook() {
        return ", name=" + name;
    }
}
