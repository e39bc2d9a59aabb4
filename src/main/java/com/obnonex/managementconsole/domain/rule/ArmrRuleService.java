/*
 * Manages the stored rule records of mods and keeps each owning mod's ARMR text in step with them.
 * It lists rules, enables and disables them in bulk, and deletes, edits or reads metadata for a
 * single rule. Each single-rule operation loads the record by id and checks that its mod belongs
 * to the given policy. It then asks ArmrService to read or rewrite the mod content by rule name,
 * and finally changes the record and its mod in place. No save call follows these changes: they
 * rely on the class-wide transaction to persist fields of loaded entities. Update and delete then
 * log the mod change and send a rule notification.
 */
package com.obnonex.managementconsole.domain.rule;

import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrActionableRule;
import armrlang.api.core.ArmrApp;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrRuleType;
import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.core.serialization.ArmrVersionDeserializer;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.armr.ArmrService;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.policy.Policy;
import com.obnonex.managementconsole.domain.rule.ruleswizard.BaseRulesWizardRequest;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ArmrRuleService extends BaseCrudService<ArmrRuleSummary, ArmrRuleSummary, ArmrRuleRepository> {

    private static final Logger LOG = LoggerFactory.getLogger(ArmrRuleService.class);

    @Autowired
    private ArmrRuleRepositoryCustom armrRuleRepositoryCustom;
    @Autowired
    private ArmrService armrService;
    @Autowired
    private UserActionLogger<ArmrMod> logger;
    @Autowired
    private NotificationService notificationService;

    @Override
    public Optional<ArmrRuleSummary> loadToViewOrUpdate(final Integer id) {
        // Soft-deleted rules give an empty Optional, so view and update paths treat them as
        // missing.
        return repository.findByIdAndDeletedFalse(id);
    }

    @Transactional(readOnly = true)
    public List<ArmrRuleSummary> loadAll() {
        return armrRuleRepositoryCustom.findAll();
    }

    @Transactional(readOnly = true)
    public List<ArmrRuleSummary> loadByFilter(final RuleFilter filter) {
        return armrRuleRepositoryCustom.findByFilter(filter);
    }

    /**
     * Copies action type and severity into the record by looking up each constant by name. A rule
     * that is not actionable leaves both fields unchanged, so any earlier values remain.
     */
    public void mapFieldsFromActionableRules(final ArmrRule parsedRule, final ArmrRuleSummary rule) {
        if (parsedRule instanceof final ArmrActionableRule actionableRule) {
            rule.setActionType(ArmrActionType.fromConstant(actionableRule.getAction().getActionType().getName()));
            rule.setSeverity(ArmrSeverity.fromConstant(actionableRule.getAction().getSeverity().getName()));
        }
    }

    public void saveRules(final ArmrMod mod) {
        for (final ArmrRuleSummary rule : mod.getRules()) {
            // The rule's mod link is what fills its mod_id column, so each rule is pointed back at
            // the mod before it is saved.
            rule.setMod(mod);
            repository.save(rule);
        }
    }

    /**
     * Enable all supplied rule ids, except for ones that are already enabled or deleted
     */
    public void enableRules(final Set<Integer> ruleIds) {
        // The caller's set is shrunk in place, so it must be mutable. Example: for ids {1,2,3},
        // where 1 is already enabled and 3 is deleted, 1 is removed here, 2 is enabled below and 3
        // is skipped by the deleted filter.
        final List<ArmrRuleSummary> enabledRules = repository.findAllByIdInAndDeletedFalseAndEnabledTrue(ruleIds);

        // Remove already enabled rules, later on we will enable all remaining rules
        enabledRules.forEach(rule -> ruleIds.remove(rule.getId()));

        // Reached when the input was empty or every id was already enabled.
        if (ruleIds.isEmpty()) {
            return;
        }

        // Enable remaining rules, except deleted ones
        repository.findAllById(ruleIds).stream().filter(rule -> !Boolean.TRUE.equals(rule.getDeleted())).forEach(rule -> {
            // Ids with no stored row are simply absent from findAllById's result, and a null
            // deleted flag counts as not deleted.
            rule.setEnabled(true);
            // Each rule takes its own now() value, so timestamps within one call may differ
            // slightly.
            rule.setLastUpdated(ZonedDateTime.now());
        });
    }

    /**
     * Disable all supplied rule ids, only if they are enabled
     */
    public void disableRules(final Set<Integer> ruleIds) {
        // Only rows that are not deleted and currently enabled are touched, so unknown, deleted or
        // already disabled ids are ignored. Unlike enableRules, the input set is left unchanged.
        final List<ArmrRuleSummary> enabledRules = repository.findAllByIdInAndDeletedFalseAndEnabledTrue(ruleIds);

        if (enabledRules.isEmpty()) {
            return;
        }

        enabledRules.forEach(rule -> {
            rule.setEnabled(false);
            rule.setLastUpdated(ZonedDateTime.now());
        });
    }

    /**
     * Throws IllegalArgumentException when the rule's mod is in another policy. Metadata is looked
     * up in the mod's ARMR text by the stored rule name, so that name must match the rule in the
     * content.
     */
    public Map<String, Object> getRuleMetadata(final int policyId, final int ruleId) {
        final ArmrRuleSummary rule = load(ruleId);
        verifyRuleBelongsToPolicy(policyId, rule);

        return armrService.getRuleMetadata(rule.getMod().getContent(), rule.getName());
    }

    private void verifyRuleBelongsToPolicy(final int policyId, final ArmrRuleSummary rule) {
        // Ownership is checked through rule, then mod, then policy, so the rule must have a mod
        // with a policy.
        if (policyId != rule.getMod().getPolicy().getId()) {
            throw new IllegalArgumentException(
                    String.format("Rule '%d' does not belong in Policy '%d'", rule.getId(), policyId));
        }
    }

    /**
     * Soft delete: the rule is removed from the mod's ARMR text, but its row is only flagged
     * deleted. It therefore drops out of the DeletedFalse queries while keeping its row and audit
     * history.
     */
    public void delete(final Policy policy, final Integer ruleId) throws IOException {
        final ArmrRuleSummary rule = load(ruleId);
        verifyRuleBelongsToPolicy(policy.getId(), rule);

        // The content is rewritten before any field changes, so if this throws IOException the
        // record and its mod are not modified.
        final ArmrApp armrApp = armrService.deleteRule(rule.getMod().getContent(), rule.getName());

        rule.setDeleted(true);
        rule.setLastUpdated(ZonedDateTime.now());
        rule.getMod().setContent(armrApp.toString());

        logger.logEntityUpdated(LOG, rule.getMod());
        notificationService.sendRuleNotification(rule, NotificationType.ARMR_RULE_DELETED);
    }

    /**
     * Builds the wizard request from the rule as written in the mod content, not from the summary
     * record. It then adds the rule, mod and policy ids and the mod's version so the client can
     * send it back to update.
     */
    public BaseRulesWizardRequest loadRuleToEdit(final int policyId, final int ruleId) throws Exception {
        final ArmrRuleSummary armrRuleSummary = load(ruleId);
        final ArmrMod mod = armrRuleSummary.getMod();
        verifyModBelongsToPolicy(policyId, mod);
        // A record whose name no longer appears in the mod content fails here even though the row
        // exists.
        final ArmrRule armrRule = armrService.findRuleByName(mod.getContent(), armrRuleSummary.getName())
                .orElseThrow(() -> new ResourceNotFoundException(String.format("The specified rule '%d' was found, but the rule was not found in the Mod ARMR.", ruleId)));

        // Patch rules cannot be edited through the wizard and are refused.
        if (ArmrRuleType.PATCH.equals(armrRule.getRuleType())) {
            throw new IllegalArgumentException(String.format("Invalid request to edit patch: %d ", ruleId));
        }

        final BaseRulesWizardRequest ruleRequest = RulesWizardType.createRequestFromArmrRule(armrRule);
        ruleRequest.setRuleId(ruleId);
        ruleRequest.setModId(armrRuleSummary.getMod().getId());
        ruleRequest.setPolicyId(armrRuleSummary.getMod().getPolicy().getId());
        ruleRequest.setVersion(ArmrVersionDeserializer.toArmrVersion(armrRuleSummary.getMod().getVersion()));
        return ruleRequest;
    }

    /**
     * Ownership and name uniqueness are checked before the ARMR text is rewritten, and the record
     * changes only after replaceRule returns. replaceRule finds the old rule by the stored name,
     * so the record's name must not change until afterwards.
     */
    public void update(final Policy policy, final int ruleId, final BaseRulesWizardRequest ruleRequest) throws IOException {
        final ArmrRuleSummary existingRule = load(ruleId);
        verifyRuleBelongsToPolicy(policy.getId(), existingRule);
        checkForDuplicateRuleInMod(existingRule, ruleRequest.getName());

        final ArmrRule armrRule = ruleRequest.buildRule(ruleRequest.getName());
        final ArmrApp armrApp = armrService.replaceRule(
                existingRule.getMod().getContent(),
                armrRule,
                ruleRequest.getVersion(),
                existingRule.getName());

        mapFieldsFromActionableRules(armrRule, existingRule);
        // The name is taken from the built rule rather than the raw request, so the record and the
        // content agree.
        existingRule.setName(armrRule.getRuleName().toString());
        existingRule.setLastUpdated(ZonedDateTime.now());
        // The request's version becomes the mod's version, alongside the rewritten content and a
        // new timestamp.
        existingRule.getMod().setVersion(ruleRequest.getVersion().toString());
        existingRule.getMod().setContent(armrApp.toString());
        existingRule.getMod().setLastUpdated(ZonedDateTime.now());

        logger.logEntityUpdated(LOG, existingRule.getMod());
        notificationService.sendRuleNotification(existingRule, NotificationType.ARMR_RULE_UPDATED);
    }

    /**
     * Example: renaming rule 5 to "x" fails when rule 7 in the same mod is named "x" and not
     * deleted. Keeping rule 5's own name passes because its own id is excluded. The comparison is
     * case-sensitive, and deleted rules never clash.
     */
    void checkForDuplicateRuleInMod(final ArmrRuleSummary existingRule, final String updatedRuleName) {
        // Check for duplicates
        final List<ArmrRuleSummary> allModRules = repository.findAllByModIdAndDeletedFalse(existingRule.getMod().getId());
        allModRules.stream()
                .filter(rule -> rule.getName().equals(updatedRuleName) &&
                        !rule.getId().equals(existingRule.getId()))
                .findAny()
                .ifPresent(rule -> {
                    // Throwing inside ifPresent stops update before the content or any field is
                    // changed.
                    throw new DuplicatedEntityException(ErrorCode.DUPLICATED_RULE,
                            String.format("A %s with the name '%s' already exists.", "rule", updatedRuleName));
                });
    }

    /**
     * Same ownership check as verifyRuleBelongsToPolicy, but keyed on the mod and naming the mod
     * id in the message.
     */
    private void verifyModBelongsToPolicy(int policyId, ArmrMod mod) {
        if (policyId != mod.getPolicy().getId()) {
            throw new IllegalArgumentException(
                    String.format("Mod '%d' does not belong in Policy '%d'", mod.getId(), policyId));
        }
    }
}
