/*
 * Entities get equality by id. Two objects are equal only when both carry the same non-null id and
 * Hibernate resolves them to the same class, so a lazy proxy equals the loaded entity it stands
 * for. The hash comes from the id alone.
 */
package com.obnonex.managementconsole.domain;

import org.hibernate.Hibernate;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the entities and entity-like payloads: identity by id, and a string form that subclasses extend through
 * toStringHook.
 */
public abstract class BaseEntity<ID extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract ID getId();

    public String toStringHook() {
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An object whose id is still null is equal only to itself.
        if (obj == null || getId() == null || !(obj instanceof BaseEntity<?> other)
                || Hibernate.getClass(this) != Hibernate.getClass(other)) {
            return false;
        }
        return getId().equals(other.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public String toString() {
        // Subclasses put extra fields after the id by returning text such as ", name=x" from the
        // hook; the default hook adds nothing.
        return getClass().getSimpleName() + "[id=" + getId() + toStringHook() + "]";
    }
}
