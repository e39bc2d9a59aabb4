/*
 * Request body for the login options endpoint, adding nothing to GuestRequest.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.GuestRequest;

public class LoginOptionsRequest extends GuestRequest {}
