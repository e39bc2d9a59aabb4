package com.obnonex.managementconsole.domain.useraccount;

/**
 * The fields that users may change on their own account.
 */
public class UpdateMeRequest extends BaseUserAccountRequest {
}
