/*
 * Answers CVE lookups from per-year NVD JSON feed files: the first lookup in a year loads that
 * whole year's file, and the name-to-Cve map is cached under the year. findCveByName derives the
 * year from the CVE name and serves from the injected Spring Cache when that year is present.
 * Otherwise it calls loadYearFile, stores the map and reads from it. loadYearFile builds each Cve
 * with its v2 and v3 base scores and the severity bands the two enums derive from them.
 */
package com.obnonex.managementconsole.domain.cve;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;

@Service
public class FsNvdCveLookup implements CveLookup {

    private static final Logger LOG = LoggerFactory.getLogger(FsNvdCveLookup.class);
    /**
     * Joins location, separator, prefix, year and extension. For example, /data/nvd, /,
     * nvdcve-1.1-, 2021 and json give /data/nvd/nvdcve-1.1-2021.json, which the ResourceLoader
     * then resolves.
     */
    private static final String CVE_FILE_PATH = "%s%s%s%d.%s";
    private static final String FILE_PREFIX = "nvdcve-1.1-";
    private static final String FILE_TYPE = "json";

    @Autowired
    private ResourceLoader resourceLoader;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private Cache cveLookupCache;

    @Value("${obnonex.cve.database.location}")
    private String cveDatabasePath;

    @PostConstruct
    void logDatabasePath() {
        LOG.info("FsNvdCveLookup initialised with database at: " + cveDatabasePath);
    }

    @Override
    public Optional<Cve> findCveByName(final String input) {
        // Upper-cases the input so that cve-2021-0001 is looked up as CVE-2021-0001; the map keys
        // are the ID strings exactly as read from the feed.
        final String cveName = input.toUpperCase();
        final int year = getCveYearFileFromCve(cveName);
        // The cache is keyed by year, so one loaded file serves every CVE of that year; a cached
        // map that lacks the name gives empty without reloading.
        Cache.ValueWrapper cacheEntry = cveLookupCache.get(year);
        if (cacheEntry != null) {
            return Optional.ofNullable(((Map<String, Cve>) cacheEntry.get()).get(cveName));
        }

        final Map<String, Cve> cvesOfYear = loadYearFile(year);

        // A failed or partial load is stored too. Later lookups for that year are then answered
        // from whatever the map holds, for as long as the entry stays cached.
        cveLookupCache.put(year, cvesOfYear);

        return Optional.ofNullable(cvesOfYear.get(cveName));
    }

    /**
     * Reads the four characters after the CVE- prefix: CVE-2021-0001 gives 2021 and CVE-1999-0001
     * gives 2002. Input shorter than eight characters, or with non-digits there, throws, and
     * findCveByName does not catch it.
     */
    int getCveYearFileFromCve(final String cve) {
        // Ensures that we don't try to load a file prior to 2002.
        final int year = Integer.parseInt(cve.substring(4, 8));
        return Math.max(2002, year);
    }

    private Map<String, Cve> loadYearFile(final int year) {
        LOG.debug("Loading CVE database for year " + year);
        final Map<String, Cve> cveMap = new HashMap<>();
        try {
            final String filePath = String.format(CVE_FILE_PATH, cveDatabasePath, File.separator, FILE_PREFIX, year, FILE_TYPE);
            final Resource resource = resourceLoader.getResource(filePath);
            // When CVE_Items is absent, Jackson's at returns a missing node rather than null;
            // iterating that node yields nothing, so the result is an empty map.
            final JsonNode jsonArray = objectMapper.readTree(resource.getInputStream()).at("/CVE_Items");
            for (final JsonNode element : jsonArray) {
                final String cveName = element.at("/cve/CVE_data_meta/ID").textValue();
                final Cve cve = new Cve(cveName);

                final JsonNode cvss2Node = element.at("/impact/baseMetricV2/cvssV2/baseScore");
                // An entry without a v2 base score keeps an empty cvssV2; getCvssScore then falls
                // back to v3 or to -1.
                if (cvss2Node != null && !cvss2Node.isMissingNode()) {
                    final float cvss2Score = cvss2Node.floatValue();

                    cve.setCvssV2(Optional.of(new Cvss(cvss2Score, Cvss2Severity.fromCvssScore(cvss2Score))));
                }

                final JsonNode cvss3Node = element.at("/impact/baseMetricV3/cvssV3/baseScore");
                if (cvss3Node != null && !cvss3Node.isMissingNode()) {
                    final float cvss3Score = cvss3Node.floatValue();

                    cve.setCvssV3(Optional.of(new Cvss(cvss3Score, Cvss3Severity.fromCvssScore(cvss3Score))));
                }

                cveMap.put(cveName, cve);
            }
        }
        catch (Exception ex) {
            // Any failure, such as a missing file or unparsable JSON, is logged here. The CVEs
            // parsed before the failure are still returned, which may be none.
            LOG.error("Error loading CVE database for year: " + year, ex);
        }

        return cveMap;
    }

}
