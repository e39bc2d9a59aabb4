// Stands in for a SAML identity provider. It is no sign-on service: it signs, with the test key beside this file
// (idp.key, certificate idp.crt), a SAML 2.0 response whose assertion names whatever user it is given, for the
// console's SAML sign-in. The tests call signedResponse; main() serves it to a browser (see the README).
package samlidp;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureSupport;

public class SamlIdentityProvider {

    private final String entityId;
    private final BasicX509Credential credential;

    public SamlIdentityProvider(String entityId, Path key, Path certificate) throws Exception {
        InitializationService.initialize();
        this.entityId = entityId;
        try (InputStream in = Files.newInputStream(certificate)) {
            final X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            final byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readString(key).replaceAll("-----[A-Z ]+-----", ""));
            this.credential = new BasicX509Credential(x509, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
        }
    }

    /**
     * The Base64 form (as posted in SAMLResponse) of a response to the service provider's assertion consumer service
     * acsUrl. Its assertion is signed, names the user, is meant for the audience (the service provider's entity id),
     * carries each attribute with its one value and is valid for five minutes.
     */
    public String signedResponse(String username, Map<String, String> attributes, String acsUrl, String audience)
            throws Exception {
        final Instant now = Instant.now();
        final Instant end = now.plusSeconds(300);

        final NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setValue(username);
        final SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        confirmationData.setRecipient(acsUrl);
        confirmationData.setNotOnOrAfter(end);
        final SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
        confirmation.setSubjectConfirmationData(confirmationData);
        final Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        subject.setNameID(nameId);
        subject.getSubjectConfirmations().add(confirmation);

        final Audience audienceElement = build(Audience.DEFAULT_ELEMENT_NAME);
        audienceElement.setURI(audience);
        final AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
        restriction.getAudiences().add(audienceElement);
        final Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now.minusSeconds(60));
        conditions.setNotOnOrAfter(end);
        conditions.getAudienceRestrictions().add(restriction);

        final AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
        attributes.forEach((name, value) -> {
            final XSString text = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory()
                    .getBuilder(XSString.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
            text.setValue(value);
            final Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
            attribute.setName(name);
            attribute.getAttributeValues().add(text);
            statement.getAttributes().add(attribute);
        });

        // The assertion gets a subject, conditions and an attribute statement but no
        // AuthnStatement, unlike an identity provider following the SAML 2.0 web browser single
        // sign-on profile, whose assertion carries at least one authentication statement telling
        // when and how the user signed in.
        final Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID("_" + UUID.randomUUID());
        assertion.setIssueInstant(now);
        assertion.setIssuer(issuer());
        assertion.setSubject(subject);
        assertion.setConditions(conditions);
        assertion.getAttributeStatements().add(statement);
        final SignatureSigningParameters signing = new SignatureSigningParameters();
        signing.setSigningCredential(credential);
        signing.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        signing.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        signing.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        SignatureSupport.signObject(assertion, signing);

        final StatusCode statusCode = build(StatusCode.DEFAULT_ELEMENT_NAME);
        statusCode.setValue(StatusCode.SUCCESS);
        final Status status = build(Status.DEFAULT_ELEMENT_NAME);
        status.setStatusCode(statusCode);
        // Neither the response nor the subject confirmation data gets an InResponseTo, so the
        // response reads as unsolicited, whereas an identity provider answering a service
        // provider's AuthnRequest puts that request's ID there.
        final Response response = build(Response.DEFAULT_ELEMENT_NAME);
        response.setID("_" + UUID.randomUUID());
        response.setIssueInstant(now);
        response.setDestination(acsUrl);
        response.setIssuer(issuer());
        response.setStatus(status);
        response.getAssertions().add(assertion);
        final String xml = SerializeSupport.nodeToString(XMLObjectSupport.marshall(response));
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private Issuer issuer() {
        final Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(entityId);
        return issuer;
    }

    @SuppressWarnings("unchecked")
    private static <T> T build(QName name) {
        return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /**
     * Serves the single sign-on URL http://localhost:8092/sso (entity id http://localhost:8092/idp) for the console's
     * registration "standin" at the console address args[0] (default http://localhost:8080). The console sends the
     * browser there; a form asks for a user name and, optionally, attributes (email, firstName, lastName, group); the
     * signed response is then posted to the console. The request itself is not read.
     */
    public static void main(String[] args) throws Exception {
        final String console = args.length > 0 ? args[0] : "http://localhost:8080";
        final SamlIdentityProvider idp = new SamlIdentityProvider("http://localhost:8092/idp",
                Path.of("stubs/saml-idp/idp.key"), Path.of("stubs/saml-idp/idp.crt"));
        final HttpServer server = HttpServer.create(new InetSocketAddress(8092), 0);
        server.createContext("/sso", exchange -> {
            final Map<String, String> attributes = new LinkedHashMap<>();
            final String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                final String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
                    attributes.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
            final String user = attributes.remove("user");
            String page = "<form>User name <input name=user autofocus><br>email <input name=email><br>firstName "
                    + "<input name=firstName><br>lastName <input name=lastName><br>group <input name=group><br>"
                    + "<button>Sign in</button></form>";
            if (user != null) {
                final String acs = console + "/login/saml2/sso/standin";
                try {
                    // The form posts SAMLResponse alone, while under the SAML HTTP-POST binding an
                    // identity provider sends back, as RelayState, exactly the value that arrived
                    // with the request.
                    page = "<form method=post action=\"" + acs + "\"><input type=hidden name=SAMLResponse value=\""
                            + idp.signedResponse(user, attributes, acs, console + "/saml2/service-provider-metadata/standin")
                            + "\"></form><script>document.forms[0].submit()</script>";
                } catch (Exception e) {
                    page = "Signing failed: " + e;
                }
            }
            final byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("SAML identity provider stand-in on http://localhost:8092/sso");
    }
}
