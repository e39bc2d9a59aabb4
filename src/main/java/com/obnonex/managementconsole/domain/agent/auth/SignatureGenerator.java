/*
 * Computes a request's signature. The canonical request is these lines joined by "\n": method, path,
 * query string (empty if none), one "name:value" line per signed header in the signed order (name in
 * lower case, value trimmed), and the signed names joined by ";". The string to sign is
 * "OBX1-HMAC-<ALGO>\n<request date>\n<scope>\n<hex hash of the canonical request>"; the signature is
 * the lower-case hex HMAC of it keyed with the secret key.
 */
package com.obnonex.managementconsole.domain.agent.auth;

import com.obnonex.managementconsole.core.exception.SignatureException;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

@Component
public class SignatureGenerator {

    public String generateSignature(HttpServletRequest request, SignatureConfig signatureConfig, String secretKey,
                                    String hashAlgo, List<String> signedHeaders, Instant requestDate) throws SignatureException {
        String algo = hashAlgo.toUpperCase();
        List<String> lines = new ArrayList<>(List.of(request.getMethod(), request.getRequestURI(),
                Objects.toString(request.getQueryString(), "")));
        for (String header : signedHeaders) {
            String value = request.getHeader(header);
            if (value == null) {
                throw new SignatureException("Missing signed header: " + header);
            }
            lines.add(header.toLowerCase() + ":" + value.trim());
        }
        lines.add(String.join(";", signedHeaders).toLowerCase());
        try {
            byte[] canonicalHash = MessageDigest.getInstance("SHA-" + algo.substring(3))
                    .digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            String stringToSign = String.join("\n", SignatureAuthHeaderElements.ALGORITHM_PREFIX + algo,
                    SignatureDateTimeUtil.formatDateTime(requestDate), signatureConfig.getCredentialScope(),
                    HexFormat.of().formatHex(canonicalHash));
            Mac mac = Mac.getInstance("Hmac" + algo);
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
            return HexFormat.of().formatHex(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Unsupported hashing algorithm: " + hashAlgo);
        }
    }
}
