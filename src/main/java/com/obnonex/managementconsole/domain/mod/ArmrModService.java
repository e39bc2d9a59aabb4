/*
 * Manages ARMR mods inside policies. Submitted ARMR text is parsed into ArmrMod objects with rule
 * summaries (parseFile, parseRulesInMod), saved together with their rules (saveMod), then edited,
 * soft-deleted, enabled or disabled, copied to another policy, and finally assembled into one
 * policy-wide ARMR text of enabled rules (generatePolicyArmr). Every method shares the inherited
 * repository and load() from BaseCrudService, and every method runs inside the class-level
 * transaction. delete, updateMod and the enable and disable paths only change fields on mods they
 * have loaded and never call save, so their changes depend on that transaction persisting the
 * loaded entities.
 */
package com.obnonex.managementconsole.domain.mod;

import armrlang.api.ArmrString;
import armrlang.api.core.ArmrApp;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrRuleIterator;
import armrlang.api.core.ArmrVersion;
import armrlang.java.ArmrPrimitives;
import armrlang.java.InvalidArmrAppException;
import armrlang.java.InvalidArmrSyntaxError;
import armrlang.java.builder.ArmrAppBuilder;
import armrlang.java.parser.StringArmrAppReader;

import com.obnonex.managementconsole.core.annotations.UnusedByUI;
import com.obnonex.managementconsole.core.config.Constants;
import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.armr.ArmrService;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.rule.ArmrRuleRepository;
import com.obnonex.managementconsole.domain.rule.ArmrRuleService;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ArmrModService extends BaseCrudService<ArmrMod, ArmrModRequest, ArmrModRepository> {
    private static final Logger LOG = LoggerFactory.getLogger(ArmrModService.class);

    @Autowired
    private ArmrRuleService ruleService;
    @Autowired
    private UserActionLogger<ArmrMod> logger;
    @Autowired
    private NotificationService notificationService;
    @Autowired
    private ArmrRuleRepository armrRuleRepository;
    @Autowired
    private ArmrModRepositoryCustom armrModRepositoryCustom;
    @Autowired
    private ArmrService armrService;

    /**
     * Delegates to the custom repository without any policy scoping; ModController filters the
     * result by the caller's policy access afterwards.
     */
    @Transactional(readOnly = true)
    public List<ArmrMod> loadAll() {
        return armrModRepositoryCustom.findAll();
    }

    @Transactional(readOnly = true)
    @UnusedByUI
    public List<ArmrMod> loadByFilter(ArmrModFilter filter) {
        return armrModRepositoryCustom.findByFilter(filter);
    }

    /**
     * Nothing is saved here. Each app in the content is checked for its name, its required version
     * and each rule name, and the first failure throws, so a partly valid file returns no list at
     * all. A name clash with an active mod in the policy only sets the duplicate flag, which lets
     * the test endpoint report it instead of rejecting the file.
     */
    public List<ArmrMod> parseFile(final int policyId, final ArmrModRequest request) throws IOException, InvalidArmrAppException {
        final Collection<ArmrApp> apps = new StringArmrAppReader(request.getContent()).readApps();

        final List<ArmrMod> mods = new ArrayList<>(apps.size());

        for (final ArmrApp app : apps) {
            validateName(app.getAppName(), "mod");

            if (isUnsupportedVersion(app.getRequiredVersion())) {
                throw new InvalidArmrAppException(String.format(Constants.ErrorMessages.ARMR_INVALID_VERSION));
            }

            final ArmrMod mod = new ArmrMod(app);
            // The check uses the name ArmrMod takes from the app, ignoring case and deleted mods.
            if (isDuplicateMod(mod.getName(), policyId)) {
                mod.setDuplicate(true);
            }

            parseRulesInMod(app, mod);

            mods.add(mod);
        }
        return mods;
    }

    /**
     * The length is measured on the ArmrString itself, so a 128-character name passes and a
     * 129-character one throws. nameSource is only text for the messages, "mod" or "rule" here.
     */
    void validateName(ArmrString appName, String nameSource) {
        if (ArmrPrimitives.toJavaInt(appName.length()) > 128) {
            throw new InvalidArmrAppException(String.format("The maximum length of a %s name is 128 characters.",
                    nameSource));
        }

        if (ArmrPrimitives.toJavaBoolean(appName.contains(Constants.Armr.INVALID_NAME_CHARACTER))) {
            throw new InvalidArmrAppException(String.format("The '%s' character is not allowed in %s name.",
                    Constants.Armr.INVALID_NAME_CHARACTER, nameSource));
        }
    }

    /**
     * Returns true when the app's required version falls outside the configured minimum-to-maximum
     * range, and parseFile rejects such an app.
     */
    boolean isUnsupportedVersion(ArmrVersion requiredVersion) {
        return !ArmrPrimitives.toJavaBoolean(requiredVersion.isWithinRange(Constants.Armr.MIN_ARMR_VERSION, Constants.Armr.MAX_ARMR_VERSION));
    }

    /**
     * Rules are taken in file order. Each rule gets its wizard type derived from its parsed
     * content, and ruleService copies the actionable fields onto it. An invalid rule name throws
     * and aborts the parse of the whole file.
     */
    private void parseRulesInMod(final ArmrApp armrApp, final ArmrMod mod) {
        final ArmrRuleIterator iterator = armrApp.getRuleIterator();
        while (ArmrPrimitives.toJavaBoolean(iterator.hasNext())) {
            final ArmrRule parsedRule = iterator.next();
            validateName(parsedRule.getRuleName(), "rule");
            final ArmrRuleSummary rule = new ArmrRuleSummary(parsedRule, RulesWizardType.getRulesWizardTypeByArmrRule(parsedRule));
            ruleService.mapFieldsFromActionableRules(parsedRule, rule);
            mod.addRule(rule);
        }
    }

    public List<ArmrMod> createMods(final Policy policy, final List<ArmrModRequest> requests) throws InvalidArmrAppException, IOException {
        // An empty request list returns before any notification is sent.
        if (requests.size() == 0) return Collections.emptyList();

        final List<ArmrMod> mods = new ArrayList<>();
        for (final ArmrModRequest request : requests) {
            // Rejecting the name before parsing avoids parsing content whose name would be refused
            // anyway.
            preventDuplicateMod(request.getModName(), policy.getId());

            // Only the first app in each request's content is kept, and any further apps in it are
            // ignored.
            final ArmrMod mod = parseFile(policy.getId(), request).stream().findFirst()
                    .orElseThrow(() -> new InvalidArmrAppException("The content holds no ARMR app."));
            // The request's name, enabled flag and description override whatever the parsed app
            // supplied.
            mod.setName(request.getModName());
            mod.setEnabled(request.getEnabled());
            request.getDescription().ifPresent(description -> mod.setDescription(description));
            mod.setPolicy(policy);

            // Each mod is saved without its own notification, because a single grouped
            // notification for the whole batch follows the loop; a failing request throws and
            // skips that notification.
            mods.add(saveMod(mod, false));
        }
        notificationService.sendPolicyModsCreatedNotification(policy, mods);
        return mods;
    }

    private void preventDuplicateMod(final String modName, final int policyId) {
        if (isDuplicateMod(modName, policyId)) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_MOD, String.format("A %s with the name '%s' already exists.", "mod", modName));
        }
    }

    /**
     * The match ignores case and skips deleted mods, and only mods of the same policy count.
     */
    private boolean isDuplicateMod(final String modName, final int policyId) {
        return repository.findOneByNameIgnoreCaseAndDeletedFalseAndPolicyIdEquals(modName, policyId).isPresent();
    }

    private ArmrMod saveMod(final ArmrMod mod, final boolean notify) {
        // The mod is saved before its rules so that ruleService.saveRules works with the persisted
        // mod. Only createModAndRule passes notify as true; batch callers send one grouped
        // notification instead.
        final ArmrMod savedMod = repository.save(mod);
        ruleService.saveRules(savedMod);
        logger.logModAssigned(LOG, savedMod);
        logger.logEntityCreated(LOG, savedMod);
        if (notify) {
            notificationService.sendModCreatedNotification(savedMod);
        }
        return savedMod;
    }

    public void delete(final Policy policy, final int modId) {
        // getMod throws IllegalArgumentException when the mod belongs to another policy. The
        // delete itself is soft: the row stays and only the flag and timestamp change.
        final ArmrMod mod = getMod(policy.getId(), modId);

        mod.setDeleted(true);
        mod.setLastUpdated(ZonedDateTime.now());

        logger.logEntityDeleted(LOG, mod);
        notificationService.sendModNotification(mod, NotificationType.ARMR_MOD_DELETED);
    }

    public void updateMod(Policy policy, int modId, ArmrModRequest updateRequest) throws IOException {
        final ArmrMod mod = getMod(policy.getId(), modId);

        // A clash with the mod itself is allowed. For example, renaming "Foo" to "foo" finds this
        // same mod, so the ids are equal and nothing is thrown, while the name still differs and
        // the content is rewritten.
        final Optional<ArmrMod> existingMod = repository.findOneByNameIgnoreCaseAndDeletedFalseAndPolicyIdEquals(updateRequest.getModName(), mod.getPolicy().getId());
        if (existingMod.isPresent() && !existingMod.get().getId().equals(mod.getId())) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_MOD, String.format("A %s with the name '%s' already exists.", "mod", updateRequest.getModName()));
        } else if (!mod.getName().equals(updateRequest.getModName()) || !mod.getVersion().equals(updateRequest.getVersion().toString())) {
            mod.setName(updateRequest.getModName());
            mod.setVersion(updateRequest.getVersion().toString());

            final ArmrApp updatedArmrApp = armrService.updateApp(mod.getContent(), updateRequest.getModName(), updateRequest.getVersion());
            mod.setContent(updatedArmrApp.toString());
        }

        mod.setLastUpdated(ZonedDateTime.now());
        updateRequest.getDescription().ifPresent(description -> mod.setDescription(description));
        logger.logEntityUpdated(LOG, mod);
        notificationService.sendModNotification(mod, NotificationType.ARMR_MOD_UPDATED);
    }

    /**
     * The caller's set is modified: ids of mods already enabled in this policy are removed from
     * it. The remaining ids are loaded, and mods of other policies or with no policy are dropped.
     * For example, with {1,2,3}, where 1 is already enabled and 3 belongs elsewhere, only mod 2 is
     * enabled.
     */
    public void enableModsOnPolicy(final Policy policy, final Set<Integer> modIds) {
        // Looking for mods that are already enabled to exclude them.
        for (final ArmrMod armrMod : repository.findAllByIdInAndPolicyAndEnabledTrue(modIds, policy)) {
            modIds.remove(armrMod.getId());
        }

        enableMods(repository.findAllById(modIds).stream()
                .filter(mod -> mod.getPolicy() != null && Objects.equals(mod.getPolicy().getId(), policy.getId()))
                .toList());
    }

    /**
     * Only flags and timestamps change here, and no save is called.
     */
    private void enableMods(final List<ArmrMod> mods) {
        mods.forEach(mod -> {
            mod.setEnabled(true);
            mod.setLastUpdated(ZonedDateTime.now());
        });
    }

    public void disableModsOnPolicy(final Policy policy, final Set<Integer> modIds) {
        // The query already keeps only mods that are in the set, in this policy and currently
        // enabled, so foreign mods and already disabled mods are left untouched.
        final List<ArmrMod> armrMods = repository.findAllByIdInAndPolicyAndEnabledTrue(modIds, policy);
        if (armrMods.isEmpty()) return;

        armrMods.forEach(mod -> {
            mod.setEnabled(false);
            mod.setLastUpdated(ZonedDateTime.now());
        });
    }

    /**
     * Only non-deleted mods and their non-deleted rules are copied through the copy constructors,
     * and the names are not checked against the destination policy. One grouped notification is
     * sent at the end, even when no mods were copied.
     */
    public void copyPolicyMods(int sourcePolicyId, Policy destinationPolicy) {
        final List<ArmrMod> mods = new ArrayList<>();
        for (final ArmrMod sourceMod : repository.findAllByPolicyIdAndDeletedFalse(sourcePolicyId)) {
            final ArmrMod newMod = new ArmrMod(sourceMod);
            newMod.setPolicy(destinationPolicy);

            for (final ArmrRuleSummary sourceRule : armrRuleRepository.findAllByModIdAndDeletedFalse(sourceMod.getId())) {
                final ArmrRuleSummary newRule = new ArmrRuleSummary(sourceRule);
                newMod.addRule(newRule);
            }
            mods.add(saveMod(newMod, false));
        }
        notificationService.sendPolicyModsCreatedNotification(destinationPolicy, mods);
    }

    /**
     * Builds the text for each enabled, non-deleted mod by parsing its stored content again and
     * keeping only the rules whose names match that mod's enabled rule summaries. Each mod is
     * rebuilt as an app with its original name, metadata and version and then joined to the rest
     * with line separators. A mod that fails to parse is logged and left out rather than failing
     * the whole policy.
     */
    public String generatePolicyArmr(final Integer policyId) {
        final List<ArmrMod> mods = repository.findAllByPolicyIdAndEnabledTrueAndDeletedFalse(policyId);

        final StringBuilder content = new StringBuilder();
        for (final ArmrMod mod : mods) {
            final List<ArmrRuleSummary> enabledRules = armrRuleRepository.findAllByModIdAndDeletedFalseAndEnabledTrue(mod.getId());
            // A mod with no enabled rules is skipped before its content is parsed.
            if (enabledRules.size() == 0) continue;

            final List<ArmrRule> enabledArmrRules = new ArrayList<>();
            try {
                final ArmrApp armrApp = new StringArmrAppReader(mod.getContent()).readApps().stream().findFirst().get();

                final ArmrRuleIterator iterator = armrApp.getRuleIterator();
                while (ArmrPrimitives.toJavaBoolean(iterator.hasNext())) {
                    final ArmrRule parsedRule = iterator.next();
                    if (isRuleNameInList(enabledRules, parsedRule.getRuleName().toString())) {
                        enabledArmrRules.add(parsedRule);
                    }
                }

                // If none of the stored rule names match the enabled summaries, the mod
                // contributes nothing.
                if (enabledArmrRules.size() > 0) {
                    final ArmrApp newArmrApp = new ArmrAppBuilder()
                            .addAppName(armrApp.getAppName())
                            .addMetadata(armrApp.getMetadata())
                            .addRequiredLanguageVersion(armrApp.getRequiredVersion())
                            .addRules(enabledArmrRules.toArray(new ArmrRule[0]))
                            .createArmrObject();

                    content.append(newArmrApp.toString()).append(System.lineSeparator());
                }
            } catch (final IOException | InvalidArmrAppException | InvalidArmrSyntaxError e) {
                LOG.warn("Error parsing Mod {}, unable to add to Policy rules file", mod.getId(), e);
            }
        }
        return content.toString();
    }

    private boolean isRuleNameInList(final List<ArmrRuleSummary> enabledRules, final String ruleName) {
        // The name match is exact and case-sensitive.
        return enabledRules.stream().anyMatch(rule -> rule.getName().equals(ruleName));
    }

    public ArmrRuleSummary appendRuleToMod(Policy policy, final int modId, final ArmrRule newRule, final ArmrVersion armrVersion, final RulesWizardType ruleType) throws IOException {
        // The duplicate-name check runs before the mod is loaded or checked against the policy.
        checkForRuleNameInMod(modId, newRule.getRuleName().toString());

        final ArmrMod mod = load(modId);

        verifyModBelongsToPolicy(policy.getId(), mod);

        // armrService produces the new app text that includes the rule. The rule summary is saved
        // and linked to the mod before the mod's content, version and rule set are updated.
        final ArmrApp newArmrApp = armrService.appendRuleToApp(mod.getContent(), newRule, armrVersion);

        final ArmrRuleSummary newRuleSummary = new ArmrRuleSummary(newRule, ruleType);
        ruleService.mapFieldsFromActionableRules(newRule, newRuleSummary);
        newRuleSummary.setMod(mod);

        final ArmrRuleSummary savedRule = armrRuleRepository.save(newRuleSummary);

        // The mod's version becomes the version passed in with the new rule.
        mod.setVersion(armrVersion.toString());
        mod.setContent(newArmrApp.toString());
        mod.setLastUpdated(ZonedDateTime.now());
        mod.addRule(savedRule);

        logger.logEntityUpdated(LOG, mod);
        notificationService.sendRuleNotification(savedRule, NotificationType.ARMR_RULE_CREATED);

        return savedRule;
    }

    private void checkForRuleNameInMod(final Integer modId, final String ruleName) {
        // Only non-deleted rules count, so the name of a deleted rule can be used again.
        final List<ArmrRuleSummary> rules = armrRuleRepository.findAllByModIdAndDeletedFalse(modId);

        if (isRuleNameInList(rules, ruleName)) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_RULE, String.format("A %s with the name '%s' already exists.", "rule", ruleName));
        }
    }

    public ArmrMod createModAndRule(final Policy policy, final String modName, final ArmrRule armrRule, final ArmrVersion armrVersion, final RulesWizardType ruleType) throws IOException {
        preventDuplicateMod(modName, policy.getId());

        // The app is built with no metadata, holding just the name, the language version and the
        // single rule.
        final ArmrApp app = new ArmrAppBuilder()
                .addAppName(ArmrPrimitives.newArmrString(modName))
                .addRequiredLanguageVersion(armrVersion)
                .addRules(new ArmrRule[]{armrRule})
                .createArmrObject();

        // Parsing the generated content validates it before saving.
        new StringArmrAppReader(app.toString()).readApps();

        final ArmrMod mod = new ArmrMod(app);
        final ArmrRuleSummary rule = new ArmrRuleSummary(armrRule, ruleType);
        ruleService.mapFieldsFromActionableRules(armrRule, rule);
        // saveMod with notify set to true sends a single created notification for this mod.
        mod.addRule(rule);
        mod.setPolicy(policy);

        return saveMod(mod, true);
    }

    public Map<String, Object> getModMetadata(int policyId, int modId) {
        // The policy membership is checked before the stored content is read.
        final ArmrMod mod = getMod(policyId, modId);
        return armrService.getAppMetadata(mod.getContent());
    }

    public ArmrMod getMod(int policyId, int modId) {
        // After loading, the mod must belong to policyId, otherwise IllegalArgumentException is
        // thrown.
        final ArmrMod mod = load(modId);
        verifyModBelongsToPolicy(policyId, mod);

        return mod;
    }

    private void verifyModBelongsToPolicy(final int policyId, final ArmrMod mod) {
        // A mismatch throws IllegalArgumentException with both ids in the message.
        if (policyId != mod.getPolicy().getId()) {
            throw new IllegalArgumentException(String.format("Mod '%d' does not belong in Policy '%d'", mod.getId(), policyId));
        }
    }
}
