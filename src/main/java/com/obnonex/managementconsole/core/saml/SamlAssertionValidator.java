package com.obnonex.managementconsole.core.saml;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opensaml.saml.common.assertion.AssertionValidationException;
import org.opensaml.saml.common.assertion.ValidationContext;
import org.opensaml.saml.common.assertion.ValidationResult;
import org.opensaml.saml.saml2.assertion.SAML20AssertionValidator;
import org.opensaml.saml.saml2.assertion.SAML2AssertionValidationParameters;
import org.opensaml.saml.saml2.assertion.impl.AudienceRestrictionConditionValidator;
import org.opensaml.saml.saml2.assertion.impl.BearerSubjectConfirmationValidator;
import org.opensaml.saml.saml2.assertion.impl.DelegationRestrictionConditionValidator;
import org.opensaml.saml.saml2.assertion.impl.ProxyRestrictionConditionValidator;
import org.opensaml.saml.saml2.core.Assertion;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ErrorCodes;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider.AssertionToken;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;

/**
 * Checks each assertion of a response as Spring's default assertion validator does: its conditions (audience: this
 * console's entity id), its bearer subject confirmation (recipient: this console's assertion consumer service, not
 * expired), its issuer (the identity provider's entity id), with five minutes of clock skew and no check of the
 * client's address; the provider checks the signature apart. It is built for OpenSAML 4.0.1, the only version to be
 * had, whose validator Spring's default cannot construct.
 */
public class SamlAssertionValidator implements Converter<AssertionToken, Saml2ResponseValidatorResult> {

    private static final SAML20AssertionValidator VALIDATOR = new SAML20AssertionValidator(
            List.of(new AudienceRestrictionConditionValidator(), new DelegationRestrictionConditionValidator(),
                    new ProxyRestrictionConditionValidator()),
            List.of(new BearerSubjectConfirmationValidator()), List.of(), null, null) {
        @Override
        protected ValidationResult validateSignature(Assertion assertion, ValidationContext context) {
            return ValidationResult.VALID;
        }
    };

    @Override
    public Saml2ResponseValidatorResult convert(AssertionToken token) {
        final RelyingPartyRegistration registration = token.getToken().getRelyingPartyRegistration();
        final ValidationContext context = new ValidationContext(Map.<String, Object>of(
                SAML2AssertionValidationParameters.CLOCK_SKEW, Duration.ofMinutes(5),
                SAML2AssertionValidationParameters.COND_VALID_AUDIENCES, Set.of(registration.getEntityId()),
                SAML2AssertionValidationParameters.SC_VALID_RECIPIENTS,
                Set.of(registration.getAssertionConsumerServiceLocation()),
                SAML2AssertionValidationParameters.VALID_ISSUERS,
                Set.of(registration.getAssertingPartyMetadata().getEntityId()),
                SAML2AssertionValidationParameters.SC_CHECK_ADDRESS, false));
        String failure;
        try {
            if (VALIDATOR.validate(token.getAssertion(), context) == ValidationResult.VALID) {
                return Saml2ResponseValidatorResult.success();
            }
            failure = context.getValidationFailureMessage();
        } catch (AssertionValidationException e) {
            failure = e.getMessage();
        }
        return Saml2ResponseValidatorResult.failure(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION,
                String.format("Invalid assertion [%s]: %s", token.getAssertion().getID(), failure)));
    }
}
