/*
 * Pairs a user account's before and after states as one notification payload. Create and delete
 * pass null as the updated state, so getId always reads the id from the original, which must be
 * non-null.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.domain.BaseEntity;

public class UserUpdateData extends BaseEntity<Integer> {

    private static final long serialVersionUID = -6897960570012602232L;

    private final UserAccount original;
    private final UserAccount updated;

    public UserUpdateData(UserAccount original, UserAccount updated) {
        this.original = original;
        this.updated = updated;
    }

    @Override
    public Integer getId() {
        return original.getId();
    }

    public UserAccount getOriginal() {
        return original;
    }

    public UserAccount getUpdated() {
        return updated;
    }
}
