/*
 * Account creation used when the multitenancy property is "false", the counterpart of the
 * email-based service that is active when it is "true". For DATABASE requests it checks the
 * mandatory field group and the password complexity before anything is created, so invalid input
 * throws a ValidationException and no account is made. After UserAdminService creates the account,
 * the supplied password is encoded, stamped with a creation time and saved. Other authentication
 * types are returned as created.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ValidationError;
import com.obnonex.managementconsole.core.exception.ValidationException;
import com.obnonex.managementconsole.domain.GroupValidator;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.userpassword.PasswordValidatorService;

import java.time.ZonedDateTime;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "obnonex.multitenancy.enabled", havingValue = "false")
public class SetPasswordCreateUserAdminService implements CreateUserAdminService {

    @Autowired
    private UserAdminService userAdminService;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private SystemSettingService systemSettingService;
    @Autowired
    private PasswordValidatorService passwordValidatorService;
    @Autowired
    private UserAccountRepository userAccountRepository;


    @Override
    public UserAccount createUiUserAccount(final CreateUserAccountRequest request) {

        if (request.getAuthenticationType() == AuthenticationType.DATABASE) {
            GroupValidator.validateFields(
                    request,
                    ErrorCode.MANDATORY_FIELD,
                    BaseUserAccountRequest.DatabaseUserMandatoryFields.class
            );
            // get() is reached only after the mandatory-field group check above has run.
            validatePasswordComplexity(request.getPassword().get());
        }

        final UserAccount user = userAdminService.createUiUserAccount(request);

        // Tests the type on the created account rather than the request.
        if (user.getAuthenticationType() == AuthenticationType.DATABASE) {
            // the user can provide they're own initial password
            user.setPassword(passwordEncoder.encode(request.getPassword().get()));
            // Uses the system default time zone.
            user.setPasswordCreationDate(ZonedDateTime.now());
            userAccountRepository.save(user);
        }
        return user;
    }

    /**
     * Loads the current password rules from security settings on each call. An empty error set
     * passes. Any errors are all thrown together in one ValidationException.
     */
    private void validatePasswordComplexity(final String password) {
        final Set<ValidationError> errors = passwordValidatorService.validatePasswordComplexity(
                systemSettingService.loadSecuritySettings().getPasswordValidation(),
                password
        );
        if(!errors.isEmpty()) {
            throw new ValidationException(errors);
        }
    }
}
