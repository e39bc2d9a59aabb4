/*
 * Account creation used when the multitenancy property is "true". It delegates creation to
 * UserAdminService, then for DATABASE-authenticated users issues a SET_PASSWORD token, stores it
 * on the account, saves it and sends an onboarding email tagged with the current tenant. Users
 * with any other authentication type are returned as created, with no token and no email.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.auth.JwtService;
import com.obnonex.managementconsole.core.auth.TokenType;
import com.obnonex.managementconsole.domain.email.EmailService;
import com.obnonex.managementconsole.domain.multitenancy.TenantIdentifierResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "true")
public class SendPasswordEmailCreateUserAdminService implements CreateUserAdminService {

    @Autowired
    private UserAdminService userAdminService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private JwtService jwtService;
    @Autowired
    private UserAccountRepository userAccountRepository;
    @Autowired
    private TenantIdentifierResolver tenantIdentifierResolver;


    @Override
    public UserAccount createUiUserAccount(final CreateUserAccountRequest request) {
        final UserAccount user = userAdminService.createUiUserAccount(request);

        // an email is only sent in if users are using password authentication
        if (user.getAuthenticationType() == AuthenticationType.DATABASE) {
            // Set the SET_PASSWORD token on the new user
            final String token = jwtService.obfuscatedTokenFor(user, TokenType.SET_PASSWORD);
            // The token is stored and saved before the email is sent, so it is already persisted
            // when the email goes out.
            user.setResetPasswordToken(token);
            userAccountRepository.save(user);

            // Send an email to the new user to set/reset password
            if (user.getAuthenticationType().equals(AuthenticationType.DATABASE)) {
                // The tenant comes from the current request context, not from the request object.
                emailService.sendOnboardingEmail(user, tenantIdentifierResolver.resolveCurrentTenantIdentifier());
            }
        }

        return user;
    }

}
