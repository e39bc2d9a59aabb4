package com.obnonex.managementconsole.domain.useraccount;

import com.fasterxml.jackson.annotation.JsonValue;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * One permission as a row that roles refer to; it is written as the permission name in JSON.
 */
@Entity
@Table(name = "user_permission")
public class UserPermission {

    @Id
    @Enumerated(EnumType.STRING)
    @Column(name = "permission_code")
    private Permission permission;

    @JsonValue
    public Permission getPermission() {
        return permission;
    }
}
