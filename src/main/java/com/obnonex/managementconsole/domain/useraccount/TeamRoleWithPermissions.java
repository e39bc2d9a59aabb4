/*
 * Record for a user's role in one team, serialised under the Restricted view with null fields left
 * out of the JSON.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.obnonex.managementconsole.domain.Views;

import java.util.List;

@JsonView(Views.Restricted.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public record TeamRoleWithPermissions(
        int teamId,
        int userId,
        UserRole role,
        List<Permission> permissions
) {
    public TeamRoleWithPermissions(
            int teamId,
            int userId,
            UserRole role
    ) {
        // Leaves permissions null, so NON_NULL drops it from the output.
        this(teamId, userId, role, null);
    }

    /**
     * Permissions appear in output only under the Detailed view.
     */
    @JsonView(Views.Detailed.class)
    @Override
    public List<Permission> permissions() {
        return permissions;
    }
}
