/*
 * The parts of a signature header:
 * "OBX1-HMAC-SHA256 Credential=<access key>/<yyyyMMdd>/<scope>, SignedHeaders=host;x-obx-date, Signature=<hex>".
 */
package com.obnonex.managementconsole.domain.agent.auth;

import com.obnonex.managementconsole.core.exception.SignatureException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only fromAuthHeader creates instances, so every instance holds the groups of a header that
 * matched the whole pattern.
 */
public class SignatureAuthHeaderElements {

    /**
     * Package-visible so that SignatureGenerator writes the algorithm line of the string to sign
     * with the same prefix this parser expects.
     */
    static final String ALGORITHM_PREFIX = "OBX1-HMAC-";
    /**
     * Groups are: 1 the hash word, 2 the access key (no slash or space), 3 an eight-digit date, 4
     * the scope up to the comma (slashes allowed, so "agents/obx1_request" fits), 5 header names
     * joined by ";", and 6 a word-character signature.
     */
    private static final Pattern AUTH_HEADER = Pattern.compile(Pattern.quote(ALGORITHM_PREFIX)
            + "(\\w+)\\s+Credential=([^/\\s]+)/(\\d{8})/([^,\\s]+),\\s*SignedHeaders=([^,\\s]+),\\s*Signature=(\\w+)");

    private final String hashAlgo;
    private final String accessKeyId;
    private final String credentialDate;
    private final String credentialScope;
    private final List<String> signedHeaders;
    private final String signature;

    private SignatureAuthHeaderElements(Matcher matcher) {
        hashAlgo = matcher.group(1);
        accessKeyId = matcher.group(2);
        credentialDate = matcher.group(3);
        credentialScope = matcher.group(4);
        // For example, "host;x-obx-date" becomes the unmodifiable list [host, x-obx-date].
        signedHeaders = List.of(matcher.group(5).split(";"));
        signature = matcher.group(6);
    }

    public static SignatureAuthHeaderElements fromAuthHeader(String authHeader) throws SignatureException {
        // Leading and trailing spaces are trimmed first. matches() must cover the whole header, so
        // any extra text after the signature fails.
        Matcher matcher = AUTH_HEADER.matcher(authHeader.trim());
        if (!matcher.matches()) {
            throw new SignatureException("Malformed signature header");
        }
        return new SignatureAuthHeaderElements(matcher);
    }

    public String getHashAlgo() {
        return hashAlgo;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getCredentialDate() {
        return credentialDate;
    }

    public String getCredentialScope() {
        return credentialScope;
    }

    public List<String> getSignedHeaders() {
        return signedHeaders;
    }

    public String getSignature() {
        return signature;
    }
}
