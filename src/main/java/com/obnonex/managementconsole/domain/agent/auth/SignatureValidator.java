/*
 * Authenticates an agent's HTTP request by checking a signed Authorization-style header against a
 * signature recomputed on the server. validateSignature parses the configured auth header into its
 * elements and reads the request date and Host header. It then runs a fixed chain of checks:
 * required signed headers, hash algorithm, date agreement and clock skew, and credential scope.
 * Only after these does it look up the active access key and ask SignatureGenerator to recompute
 * the signature with that key's secret. Any failed step throws SignatureException, so an AccessKey
 * is returned only when every step passes.
 */
package com.obnonex.managementconsole.domain.agent.auth;

import com.obnonex.managementconsole.core.exception.SignatureException;
import com.obnonex.managementconsole.domain.accesskey.AccessKey;
import com.obnonex.managementconsole.domain.accesskey.AccessKeyService;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignatureValidator {

    private static final Logger LOG = LoggerFactory.getLogger(SignatureValidator.class);

    @Autowired
    private AccessKeyService accessKeyService;

    @Autowired
    SignatureGenerator signatureGenerator;

    /**
     * The cheap checks run before the access-key lookup and recomputation, so a malformed or stale
     * request is rejected before the key store is queried. The requestDate parsed here is the one
     * handed to the generator, so both sides sign the same timestamp.
     */
    public AccessKey validateSignature(HttpServletRequest request, SignatureConfig signatureConfig) throws SignatureException {
        LOG.debug("In SignatureValidator.validateSignature()");
        SignatureAuthHeaderElements authElements =
                SignatureAuthHeaderElements.fromAuthHeader(findHeader(request, signatureConfig.getAuthHeaderName())
                        .orElseThrow(() -> new SignatureException("Missing header: " + signatureConfig.getAuthHeaderName())));
        Instant requestDate = parseDate(request, signatureConfig.getDateHeaderName());
        String hostHeader = parseHostHeader(request);

        validateRequiredSignedHeaders(authElements.getSignedHeaders(), signatureConfig.getRequiredSignedHeaders());
        validateHashAlgorithm(authElements.getHashAlgo(), signatureConfig.getSupportedHashAlgorithms());
        // The credential date is parsed as a date string, while the request header is parsed as a
        // date-time; validateDates compares the two only by day.
        validateDates(requestDate, SignatureDateTimeUtil.parseDateString(authElements.getCredentialDate()),
                signatureConfig.getClockSkewInSecs());
        validateHost(request.getRemoteHost(), hostHeader);
        validateCredentialScope(signatureConfig.getCredentialScope(), authElements.getCredentialScope());

        // Any id that has no active key fails here with a message that does not say which check
        // failed.
        AccessKey accessKey = accessKeyService.findActiveAccessKey(authElements.getAccessKeyId())
                .orElseThrow(() -> new SignatureException("Access key not found"));

        String calculatedSignature = signatureGenerator.generateSignature(request, signatureConfig, accessKey.getSecretKey(),
                authElements.getHashAlgo(), authElements.getSignedHeaders(), requestDate);
        validateSignature(calculatedSignature, authElements.getSignature());

        return accessKey;
    }

    private Instant parseDate(HttpServletRequest request, String header) throws SignatureException {
        return SignatureDateTimeUtil.parseDateTimeString(
                findHeader(request, header).orElseThrow(() -> new SignatureException("Missing header: " + header)));
    }

    public String parseHostHeader(HttpServletRequest request) throws SignatureException {
        return findHeader(request, "Host").orElse(null);
    }

    /**
     * Scans every header name instead of calling getHeader directly, so a configured name such as
     * "X-Date" also matches "x_date" or "X-DATE". The first match wins and its value is read back
     * with getHeader; when nothing matches, the Optional is empty.
     */
    private Optional<String> findHeader(HttpServletRequest request, String headerName) throws NoSuchElementException {
        return Collections.list(request.getHeaderNames())
                .stream()
                .filter(header -> header.replace('_', '-').equalsIgnoreCase(headerName))
                .findFirst()
                .map(header -> request.getHeader(header));
    }

    /**
     * Each required name must appear among the signed names, ignoring case. For example, required
     * [host, x-date] against signed [Host] throws and lists "x-date". An empty required list
     * always passes.
     */
    private void validateRequiredSignedHeaders(List<String> signedHeaders,
                                               List<String> requiredSignedHeaders) throws SignatureException {
        List<String> missingHeaders = requiredSignedHeaders
                .stream()
                .filter(h -> signedHeaders.stream().noneMatch(h2 -> h2.equalsIgnoreCase(h)))
                .toList();

        if (missingHeaders.size() > 0) {
            throw new SignatureException("Required headers not signed: " + String.join(",", missingHeaders));
        }
    }

    /**
     * Only the provided name is upper-cased before the lookup, so "sha256" matches a configured
     * "SHA256", but a lower-case entry in the configured list can never match.
     */
    private void validateHashAlgorithm(String hashAlgo, List<String> supportedAlgorithm) throws SignatureException {
        if (!supportedAlgorithm.contains(hashAlgo.toUpperCase())) {
            throw new SignatureException("Provided hashing algorithm should be one of: " + String.join(",", supportedAlgorithm));
        }
    }

    /**
     * First the header timestamp must fall on the same day as the credential date, then it must
     * lie within clockSkew seconds of now, with both bounds inclusive. With clockSkew 300 at
     * 12:00:00, times from 11:55:00 to 12:05:00 pass and 11:54:59 fails.
     */
    private void validateDates(Instant dateTimeHeader, Instant credentialDate, int clockSkew) throws SignatureException {
        if (!SignatureDateTimeUtil.isSameDay(dateTimeHeader, credentialDate)) {
            throw new SignatureException("The request date and credential date do not match");
        }
        Instant now = Instant.now();
        if (dateTimeHeader.isBefore(now.minusSeconds(clockSkew)) || dateTimeHeader.isAfter(now.plusSeconds(clockSkew))) {
            throw new SignatureException("Request date is not within the accepted time interval");
        }
    }

    private void validateHost(String address, String hostHeader) throws SignatureException {
    }

    /**
     * Requires an exact, case-sensitive match, and any difference produces the same generic
     * "Invalid credentials" message.
     */
    private void validateCredentialScope(String expectedCredentialScope, String actualCredentialScope) throws SignatureException {
        if (!actualCredentialScope.equals(expectedCredentialScope)) {
            throw new SignatureException("Invalid credentials");
        }
    }

    /**
     * MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first differing byte,
     * so response time does not reveal how many leading characters matched. A null signature fails
     * before any comparison is made.
     */
    private void validateSignature(String calculatedSignature, String signature) throws SignatureException {
        if (signature == null || !MessageDigest.isEqual(calculatedSignature.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8))) {
            throw new SignatureException("The signatures do not match (provided: " + signature + ")");
        }
        LOG.debug("validateSignature() SUCCESS");
    }
}
