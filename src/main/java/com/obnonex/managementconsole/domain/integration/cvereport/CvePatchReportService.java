/*
 * Builds the CVE patch report for a platform. Each requested name is resolved through CveLookup.
 * Every instance on the platform is then summarised once through InstanceSummaryService, and the
 * same summaries are reused for every CVE. For each CVE and instance, the service records the
 * policy and searches each mod's rule list for a patch rule naming the CVE; a match marks the
 * instance as patched. The status of each CVE is computed last, from its finished instance list.
 */
package com.obnonex.managementconsole.domain.integration.cvereport;

import com.obnonex.managementconsole.domain.cve.Cve;
import com.obnonex.managementconsole.domain.cve.CveLookup;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.integration.InstanceSummary;
import com.obnonex.managementconsole.domain.integration.InstanceSummaryService;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CvePatchReportService {

    @Autowired
    private CveLookup cveLookup;
    @Autowired
    private InstanceRepository instanceRepository;
    @Autowired
    private InstanceSummaryService instanceSummaryService;


    public List<CveInstancePatchSummary> createReport(Integer platformId, List<String> cves) {
        // Names that CveLookup does not find are dropped, and the rest keep their requested order.
        List<CveInstancePatchSummary> cveInstancePatchSummaries = new ArrayList<>(cves.size());
        cves.forEach(cveName -> cveLookup.findCveByName(cveName)
                .ifPresent(cve -> cveInstancePatchSummaries.add(new CveInstancePatchSummary(cve))));


        // Loaded once, outside the CVE loop, so the database work does not grow with the number of
        // CVEs.
        List<InstanceSummary> instanceSummaries = loadInstanceSummariesByPlatformId(platformId);

        cveInstancePatchSummaries.forEach(cveInstancePatchSummary -> {
            List<InstancePatchSummary> instancePatchSummaryList = new ArrayList<>();

            instanceSummaries.forEach(instanceSummary -> {
                // A fresh entry is made for each CVE and instance pair, so patch state found for
                // one CVE does not carry over to the next.
                InstancePatchSummary instancePatchSummary = new InstancePatchSummary(instanceSummary.getInstance());

                instanceSummary.getPolicy().ifPresent(policy 
                        -> instancePatchSummary.withPolicy(policy));

                if (instanceSummary.containsMods()) {
                    // Every mod's list is searched. If several mods hold a patch, each call to
                    // withMod overwrites the one before it, so the reported mod depends on HashMap
                    // iteration order.
                    instanceSummary.getModsRuleMap().values()
                            .forEach(rules -> {
                                Optional<ArmrRuleSummary> patch =
                                        findPatchForCve(cveInstancePatchSummary.getCve(), rules);
                                patch.ifPresent(p 
                                        -> instancePatchSummary.withMod(p.getMod()));
                            });
                }

                instancePatchSummaryList.add(instancePatchSummary);
            });

            cveInstancePatchSummary.setInstances(instancePatchSummaryList);
            calculateCveStatus(cveInstancePatchSummary);
        });

        return cveInstancePatchSummaries;
    }

    /**
     * Example: patched flags [true, true] give PATCHED, [true, false] give PARTIAL, and [false,
     * false] give UNPATCHED. With no instances, allMatch is true, so the status is PATCHED.
     */
    private void calculateCveStatus(CveInstancePatchSummary cveInstancePatchSummary) {
        if (cveInstancePatchSummary.getInstances().stream()
                .allMatch(instancePatchSummary -> instancePatchSummary.isPatched())) {
            cveInstancePatchSummary.setStatus(CveInstancePatchStatus.PATCHED);
        } else if (cveInstancePatchSummary.getInstances().stream()
                .anyMatch(instancePatchSummary -> instancePatchSummary.isPatched())) {
            cveInstancePatchSummary.setStatus(CveInstancePatchStatus.PARTIAL);
        } else {
            cveInstancePatchSummary.setStatus(CveInstancePatchStatus.UNPATCHED);
        }
    }

    /**
     * Matches rule names by substring after upper-casing only the rule name, so the CVE name must
     * already be upper case; for example rule "fix-cve-2021-44228" becomes "FIX-CVE-2021-44228"
     * and matches "CVE-2021-44228". A digit may not follow, so it does not match "CVE-2021-4422".
     */
    private Optional<ArmrRuleSummary> findPatchForCve(Cve cve, List<ArmrRuleSummary> rules) {
        // Pattern.quote makes any regex characters in the name match literally.
        final Pattern cvePattern = Pattern.compile(Pattern.quote(cve.getName()) + "(?!\\d)");
        return rules.stream()
                .filter(ArmrRuleSummary::isPatch)
                .filter(rule -> cvePattern.matcher(rule.getName().toUpperCase()).find())
                .findAny();
    }

    private List<InstanceSummary> loadInstanceSummariesByPlatformId(Integer platformId) {
        // Does one full summary load per instance, and each load runs its own queries.
        return instanceRepository.findByPlatformIdWithContainerAndPlatform(platformId).stream()
                .map(instance -> instanceSummaryService.loadInstanceSummary(instance.getId()))
                .toList();
    }
}
