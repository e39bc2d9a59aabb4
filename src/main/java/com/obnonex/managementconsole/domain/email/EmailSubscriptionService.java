/*
 * Turns an unsubscribe token from an email link back into a tenant and a user, then switches that
 * user's event alert subscription on or off.
 */
package com.obnonex.managementconsole.domain.email;

import com.obnonex.managementconsole.core.auth.DecodedJwt;
import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.domain.multitenancy.MultiTenancyService;
import com.obnonex.managementconsole.domain.useraccount.MeService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailSubscriptionService {

    @Autowired
    private MultiTenancyService multiTenancyService;

    @Autowired
    private JwtService jwtService;

    @Autowired
    private MeService meService;

    public void updateSubscription(String token, boolean subscribe) {
        // This is the token that EmailService.createUnsubscribeURL puts into event alert emails.
        DecodedJwt jwt = jwtService.decodeObfuscatedToken(token);
        // The tenant is set before the update so that the update runs under the token's tenant.
        multiTenancyService.setTenantByTenantIdStr(Optional.of(jwt.getTenantId()));
        meService.updateEventAlertEmailSubscription(jwt.getUserId(), subscribe);
    }
}
