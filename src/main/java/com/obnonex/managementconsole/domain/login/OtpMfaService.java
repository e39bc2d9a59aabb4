/*
 * The two steps of one-time-code MFA for a user: start it, then verify a code.
 */
package com.obnonex.managementconsole.domain.login;

import com.obnonex.managementconsole.domain.useraccount.UserAccount;

interface OtpMfaService {

	LoginResponse initiate(UserAccount user);

	LoginResponse verify(UserAccount user, String code);

}
