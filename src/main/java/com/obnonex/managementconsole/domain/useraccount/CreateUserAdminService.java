package com.obnonex.managementconsole.domain.useraccount;

/**
 * Admin-side creation of user accounts.
 */
public interface CreateUserAdminService {

    /**
     * Create a UserAccount via the UI
     *
     * @param userAccountRequest
     * @return
     */
    UserAccount createUiUserAccount(CreateUserAccountRequest userAccountRequest);

}
