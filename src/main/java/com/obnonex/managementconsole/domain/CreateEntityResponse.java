package com.obnonex.managementconsole.domain;

import java.io.Serializable;

/**
 * Answer of a create call: the id of the new entity.
 */
public class CreateEntityResponse<T extends Serializable> {

    private final T id;

    public CreateEntityResponse(BaseEntity<T> entity) {
        this.id = entity.getId();
    }

    public T getId() {
        return id;
    }
}
