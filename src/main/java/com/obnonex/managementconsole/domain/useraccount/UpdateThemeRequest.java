/*
 * Request body carrying the theme to apply; @NotNull rejects a missing theme when the body is
 * validated.
 */
package com.obnonex.managementconsole.domain.useraccount;

import jakarta.validation.constraints.NotNull;

public class UpdateThemeRequest {

    @NotNull
    private UserTheme theme;

    public UserTheme getTheme() {
        return theme;
    }

    public void setTheme(UserTheme theme) {
        this.theme = theme;
    }
}
