package com.obnonex.managementconsole.domain.integration.tenable;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.integration.cvereport.CveInstancePatchSummary;
import com.obnonex.managementconsole.domain.integration.cvereport.CvePatchReportService;
import com.obnonex.managementconsole.domain.integration.tenable.PatchedTenableVulnerabilityReport.Vulnerability;
import com.obnonex.managementconsole.domain.platform.Platform;
import com.obnonex.managementconsole.domain.platform.PlatformRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Reads the assets and their findings from Tenable with the caller's keys, which are passed on in the headers
 * tenable-access-key and tenable-secret-key and never stored. An asset is a console platform when both its fully
 * qualified name and its address equal the platform's, as onboarding matches platforms.
 */
@Service
public class TenableService {

    @Autowired
    private RestTemplate tenableApiClient;
    @Autowired
    private PlatformRepository platformRepository;
    @Autowired
    private CvePatchReportService cvePatchReportService;

    /**
     * The console's platforms that Tenable knows; Tenable's other assets are left out.
     */
    public List<Platform> getAssets(String accessKey, String secretKey) {
        return Arrays.stream(get("/assets", Asset[].class, accessKey, secretKey))
                .flatMap(asset -> platformRepository.findFirstByFqdnAndIpAddress(asset.fqdn(), asset.ipAddress()).stream())
                .distinct()
                .toList();
    }

    /**
     * Tenable's findings on the platform, each CVE with the CVE patch report's result for it.
     */
    public PatchedTenableVulnerabilityReport createReport(String accessKey, String secretKey, Integer platformId) {
        Platform platform = platformRepository.findById(platformId)
                .orElseThrow(() -> new ResourceNotFoundException("No platform " + platformId));
        Asset asset = Arrays.stream(get("/assets", Asset[].class, accessKey, secretKey))
                .filter(a -> Objects.equals(a.fqdn(), platform.getFqdn()) && Objects.equals(a.ipAddress(), platform.getIpAddress()))
                .findFirst()
                .orElseThrow(() -> new ResourceNotFoundException("Tenable has no asset for platform " + platformId));
        Finding[] findings = get("/assets/{id}/findings", Finding[].class, accessKey, secretKey, asset.id());

        List<String> cves = Arrays.stream(findings).flatMap(f -> f.cves().stream()).map(String::toUpperCase).distinct().toList();
        Map<String, CveInstancePatchSummary> summaries = cvePatchReportService.createReport(platformId, cves).stream()
                .collect(Collectors.toMap(s -> s.getCve().getName(), Function.identity()));
        List<Vulnerability> vulnerabilities = Arrays.stream(findings)
                .map(f -> new Vulnerability(f.name(), f.cves().stream()
                        .map(cve -> summaries.get(cve.toUpperCase())).filter(Objects::nonNull).toList()))
                .toList();
        return new PatchedTenableVulnerabilityReport(platform, vulnerabilities);
    }

    /**
     * Keys that Tenable refuses are the caller's mistake, answered with 400.
     */
    private <T> T get(String path, Class<T> type, String accessKey, String secretKey, Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("tenable-access-key", accessKey);
        headers.set("tenable-secret-key", secretKey);
        try {
            return tenableApiClient.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), type, uriVariables).getBody();
        } catch (HttpClientErrorException.Unauthorized e) {
            throw new IllegalArgumentException("Tenable refused the keys");
        }
    }

    private record Asset(String id, String fqdn, String ipAddress) {
    }

    private record Finding(String name, List<String> cves) {
    }
}
