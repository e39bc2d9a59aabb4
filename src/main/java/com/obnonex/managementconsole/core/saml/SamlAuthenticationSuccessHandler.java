package com.obnonex.managementconsole.core.saml;

import com.obnonex.managementconsole.core.exception.InvalidAccountException;
import com.obnonex.managementconsole.domain.login.LoginResponse;
import com.obnonex.managementconsole.domain.login.LoginSuccessHandler;
import com.obnonex.managementconsole.domain.systemsetting.SamlSettings;
import com.obnonex.managementconsole.domain.systemsetting.SamlUserProvisioningMode;
import com.obnonex.managementconsole.domain.systemsetting.SystemSettingService;
import com.obnonex.managementconsole.domain.useraccount.AuthenticationType;
import com.obnonex.managementconsole.domain.useraccount.UserAccount;
import com.obnonex.managementconsole.domain.useraccount.UserAccountRepository;
import com.obnonex.managementconsole.domain.useraccount.UserRoleRepository;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * Runs once the identity provider's response has passed its checks. It finds the SAML account named by the
 * assertion's subject; when the SAML settings say users are created, it creates a missing one and, at every sign-in,
 * takes its e-mail, first and last name from the assertion's attributes email, firstName and lastName and its role
 * from the role mappings (the first one whose key is a value of any attribute names the role), else the default
 * role. Then it signs the account in as the password login does, without MFA (the identity provider's part): access
 * token and refresh cookie, and a redirect to the UI with the access token in the fragment, /#token=&lt;token&gt;.
 * A refusal is thrown, and the SAML filter hands it to the failure handler.
 */
public class SamlAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private static final Logger LOG = LoggerFactory.getLogger(SamlAuthenticationSuccessHandler.class);

    @Autowired
    private SystemSettingService systemSettingService;

    @Autowired
    private UserAccountRepository userAccountRepository;

    @Autowired
    private UserRoleRepository userRoleRepository;

    @Autowired
    private LoginSuccessHandler loginSuccessHandler;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws IOException {
        final LoginResponse login = loginSuccessHandler.login(provision((Saml2AuthenticatedPrincipal) authentication.getPrincipal()));
        response.addHeader(HttpHeaders.SET_COOKIE, login.getRefreshCookie().get());
        response.sendRedirect("/#token=" + login.getAccessToken());
    }

    private UserAccount provision(Saml2AuthenticatedPrincipal principal) {
        final SamlSettings settings = systemSettingService.loadSamlSettings();
        final boolean usersCreated = settings.getUserProvisioningMode() == SamlUserProvisioningMode.USERS_CREATED;
        final Optional<UserAccount> existing = userAccountRepository.findByUsernameIgnoreCaseAndDeletedFalse(principal.getName());
        if (existing.isEmpty() && !usersCreated) {
            throw new UsernameNotFoundException(String.format("Username '%s' doesn't exist.", principal.getName()));
        }
        final UserAccount user = existing.orElseGet(UserAccount::new);
        if (existing.isEmpty()) {
            user.setUsername(principal.getName());
            user.setAuthenticationType(AuthenticationType.SAML);
            LOG.info("Creating the SAML user '{}'.", principal.getName());
        } else if (user.getAuthenticationType() != AuthenticationType.SAML) {
            throw new InvalidAccountException(String.format("Account '%s' does not sign in with SAML.", user.getUsername()));
        } else if (!user.isEnabled()) {
            throw new DisabledException(String.format("Account for '%s' is disabled.", user.getUsername()));
        }
        if (!usersCreated) {
            return user;
        }

        final String email = principal.getFirstAttribute("email");
        if (email != null) {
            userAccountRepository.findByEmailIgnoreCaseAndDeletedFalse(email).filter(other -> !other.equals(user))
                    .ifPresent(other -> {
                        throw new InvalidAccountException(String.format("Email '%s' already exists.", email));
                    });
            user.setEmail(email);
        }
        Optional.ofNullable(principal.<String>getFirstAttribute("firstName")).ifPresent(user::setFirstName);
        Optional.ofNullable(principal.<String>getFirstAttribute("lastName")).ifPresent(user::setLastName);

        final Set<Object> values = principal.getAttributes().values().stream().flatMap(List::stream).collect(Collectors.toSet());
        final Map<String, String> mappings = settings.getRoleMappings() == null ? Map.of() : settings.getRoleMappings();
        user.setRole(mappings.entrySet().stream().filter(mapping -> values.contains(mapping.getKey())).findFirst()
                .map(mapping -> userRoleRepository.findByNameIgnoreCase(mapping.getValue()))
                .orElseGet(() -> userRoleRepository.findById(settings.getDefaultRoleId()))
                .orElseThrow(() -> new InvalidAccountException(String.format("No role for '%s'.", principal.getName()))));
        return userAccountRepository.save(user);
    }
}
