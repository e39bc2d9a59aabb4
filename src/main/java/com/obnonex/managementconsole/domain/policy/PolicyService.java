/*
 * Manages security policies and the mods and rules attached to them, sending notifications and
 * user-action log entries as policies change. Every mod or rule change follows the same path: load
 * the policy with its rules file, hand the change to the mod or rule service, then call
 * generateArmrForPolicy. That call rebuilds the policy's rules file from its current mods and
 * flags the policy's application instances for a rules update. Creation checks that the name is
 * unique, links the team and copies mods from a source policy before the first regeneration.
 */
package com.obnonex.managementconsole.domain.policy;

import armrlang.api.core.ArmrRule;

import com.obnonex.managementconsole.core.exception.DuplicatedEntityException;
import com.obnonex.managementconsole.core.exception.ErrorCode;
import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.CreateEntityResponse;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.file.File;
import com.obnonex.managementconsole.domain.file.FileService;
import com.obnonex.managementconsole.domain.instance.InstanceRepository;
import com.obnonex.managementconsole.domain.mod.ArmrMod;
import com.obnonex.managementconsole.domain.mod.ArmrModRequest;
import com.obnonex.managementconsole.domain.mod.ArmrModService;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.rule.ArmrRuleService;
import com.obnonex.managementconsole.domain.rule.ArmrRuleSummary;
import com.obnonex.managementconsole.domain.rule.ruleswizard.BaseRulesWizardRequest;
import com.obnonex.managementconsole.domain.team.Team;
import com.obnonex.managementconsole.domain.team.TeamRepository;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PolicyService extends BaseCrudService<Policy, PolicyRequest, PolicyRepository> {

    private static final Logger LOG = LoggerFactory.getLogger(PolicyService.class);

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private UserActionLogger<Policy> logger;

    @Autowired
    private ArmrModService modService;

    @Autowired
    private FileService fileService;

    @Autowired
    private ArmrRuleService ruleService;

    @Autowired
    private InstanceRepository instanceRepository;

    @Autowired
    private TeamRepository teamRepository;

    /**
     * Returns every policy, with no filtering or paging.
     */
    public List<Policy> loadAll() {
        return repository.findAll();
    }

    /**
     * Creates and Saves a {@link Policy} built from the provided request into the Policy DB table.
     * If the request contains a reference to a Team, it gets associated to this policy.
     *
     * @param request  The {@link PolicyRequest} holding the data of the Policy to save.
     * @return A {@link CreateEntityResponse} wrapping the saved instance.
     */
    public CreateEntityResponse<Integer> create(PolicyRequest request) {
        // The name check ignores case, so a request named "default" is rejected when "Default"
        // already exists, and nothing is saved.
        if (repository.findOneByNameIgnoreCase(request.getName()).isPresent()) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_POLICY, String.format("A %s with the name '%s' already exists.", "policy", request.getName()));
        }
        var policy = new Policy(request);
        // The team is resolved before the save, so an unknown team id throws
        // ResourceNotFoundException before any policy row is written.
        request.getTeamId().ifPresent(teamId -> {
            policy.setTeam(teamRepository.findById(teamId).orElseThrow(() -> new ResourceNotFoundException(String.format("Team with id '%d' doesn't exist.", teamId))));
        });
        // The policy is saved before the copy, so copyPolicyMods receives the persisted instance
        // as the owner of the copied mods.
        var savedPolicy = repository.save(policy);
        request.getOriginalPolicyId().ifPresent(originalPolicyId -> {
            // copy over previous mods & rules associated to other policy
            modService.copyPolicyMods(originalPolicyId, savedPolicy);
        });
        // Runs after the optional copy, so the rules file generated from the policy id can include
        // mods copied from the original policy.
        generateArmrForPolicy(savedPolicy);
        logger.logEntityCreated(LOG, savedPolicy);
        notificationService.sendPolicyNotification(savedPolicy, NotificationType.POLICY_CREATED);
        return new CreateEntityResponse<>(savedPolicy);
    }

    /**
     * Declared here so that the class's @Transactional covers it: updateFields reads the policy's
     * lazy applications.
     */
    @Override
    public Policy update(Integer id, PolicyRequest request) {
        return super.update(id, request);
    }

    /**
     * Overrides a Policy's fields with the values from the PolicyRequest instance
     *
     * @param existingPolicy The Policy instance being updated
     * @param request The PolicyRequest instance holding the new values
     */
    @Override
    protected void updateFields(Policy existingPolicy, PolicyRequest request) {
        // A name match is allowed only when it is this same policy, so changing only the case of a
        // policy's own name, such as "Prod" to "PROD", passes the check.
        var sameNameRecord = repository.findOneByNameIgnoreCase(request.getName());
        if (sameNameRecord.isPresent() && !sameNameRecord.get().getId().equals(existingPolicy.getId())) {
            throw new DuplicatedEntityException(ErrorCode.DUPLICATED_POLICY, String.format("A %s with the name '%s' already exists.", "policy", request.getName()));
        }
        existingPolicy.setName(request.getName());
        existingPolicy.setDescription(request.getDescription());
        // Only the name, description and timestamp change here, and unlike the mod and rule
        // operations this path does not regenerate the rules file.
        existingPolicy.setLastUpdated(ZonedDateTime.now());
        notificationService.sendPolicyUpdatedNotification(existingPolicy);
    }

    @Override
    public void delete(Integer policyId) {
        // The policy is loaded before deletion so the instance, with its refreshed timestamp, can
        // still be passed to the deletion notification after super.delete has run.
        Policy policy = load(policyId);
        policy.setLastUpdated(ZonedDateTime.now());
        super.delete(policyId);
        notificationService.sendPolicyNotification(policy, NotificationType.POLICY_DELETED);
    }

    /**
     * Runs in a read-only transaction because it only reads the policy and its rules file.
     */
    @Transactional(readOnly = true)
    public File getPolicyRulesFile(Integer policyId) {
        return findPolicyByIdWithRulesFile(policyId).getRulesFile();
    }

    /**
     * Shared lookup for every mod and rule operation. It uses a repository query that also loads
     * the rules file, which generateArmrForPolicy later updates, and it throws
     * ResourceNotFoundException for an unknown id.
     */
    private Policy findPolicyByIdWithRulesFile(Integer policyId) {
        return repository.findByIdWithRulesFile(policyId).orElseThrow(() -> new ResourceNotFoundException(String.format("Record with id '%d' doesn't exist.", policyId)));
    }

    /**
     * Enables the Mods with the provided enabled ids and
     * disables Mods from the provided set of Mod ids.
     *
     * @param policyId   The id of the {@link Policy} instance
     * @param request The {@link PolicyRequest} instance holding the Mod ids to enable and disable
     */
    public void toggleMods(Integer policyId, PolicyRequest request) {
        // Enabling runs before disabling, so an id that appears in both sets is last passed to
        // disableModsOnPolicy. The rules file is regenerated once, after both steps.
        var policy = findPolicyByIdWithRulesFile(policyId);
        enableMods(policy, request);
        disableMods(policy, request);
        generateArmrForPolicy(policy);
    }

    /**
     * Nothing happens when the optional set is absent, but a present empty set still makes the
     * service call, writes a log entry and sends a notification. The same applies to the other
     * three toggle helpers.
     */
    private void enableMods(Policy policy, PolicyRequest request) {
        request.getModsToEnable().ifPresent(modIds -> {
            modService.enableModsOnPolicy(policy, modIds);
            logger.logEntityUpdated(LOG, policy);
            notificationService.sendPolicyModsUpdatedNotification(policy, modIds, true);
        });
    }

    private void disableMods(Policy policy, PolicyRequest request) {
        request.getModsToDisable().ifPresent(modIds -> {
            modService.disableModsOnPolicy(policy, modIds);
            logger.logEntityUpdated(LOG, policy);
            notificationService.sendPolicyModsUpdatedNotification(policy, modIds, false);
        });
    }

    /**
     * Adds new Mods to a Policy.
     *
     * @param policyId The id of the {@link Policy}
     * @param requests The {@link ArmrModRequest} instances holding the new Mods
     * @return A list of the newly added {@link ArmrMod} instances
     * @throws IOException If the Mods can't be processed
     */
    public List<ArmrMod> addModsToPolicy(Integer policyId, List<ArmrModRequest> requests) throws IOException {
        // Creates the mods through the mod service and then regenerates the rules file, so the
        // returned mods are already part of the new file content.
        var policy = findPolicyByIdWithRulesFile(policyId);
        var mods = modService.createMods(policy, requests);
        generateArmrForPolicy(policy);
        return mods;
    }

    /**
     * Removes a Mod from the policy
     *
     * @param policyId  The id of the {@link Policy}
     * @param modId The id of the {@link ArmrMod}
     */
    public void deleteMod(Integer policyId, Integer modId) {
        Policy policy = findPolicyByIdWithRulesFile(policyId);
        // The mod is removed before regeneration, so the new rules file no longer contains its
        // rules.
        modService.delete(policy, modId);
        generateArmrForPolicy(policy);
    }

    /**
     * Updates an existing Mod.
     *
     * @param policyId    The id of the {@link Policy}
     * @param modId The id of the {@link ArmrMod}
     * @param request The {@link ArmrModRequest} holding the new Mod data
     * @throws IOException If the Mod can't be processed
     */
    public void updateMod(Integer policyId, Integer modId, ArmrModRequest request) throws IOException {
        Policy policy = findPolicyByIdWithRulesFile(policyId);
        // The mod is changed through the mod service, and the rules file is regenerated afterwards
        // so that it reflects the change.
        modService.updateMod(policy, modId, request);
        generateArmrForPolicy(policy);
    }

    /**
     * Enables the Rules with the provided enabled ids and
     * disables Rules from the provided set of Rule ids.
     *
     * @param policyId   The id of the {@link Policy} instance
     * @param request The {@link PolicyRequest} instance holding the Rule ids to enable and disable
     */
    public void toggleRules(Integer policyId, PolicyRequest request) {
        // Same order as toggleMods: enable, then disable, then one regeneration, with rule ids
        // applied through the rule service.
        var policy = findPolicyByIdWithRulesFile(policyId);
        enableRules(policy, request);
        disableRules(policy, request);
        generateArmrForPolicy(policy);
    }

    private void enableRules(Policy policy, PolicyRequest request) {
        request.getRulesToEnable().ifPresent(ruleIds -> {
            ruleService.enableRules(ruleIds);
            logger.logEntityUpdated(LOG, policy);
            notificationService.sendPolicyRulesUpdatedNotification(policy, ruleIds, true);
        });
    }

    private void disableRules(Policy policy, PolicyRequest request) {
        request.getRulesToDisable().ifPresent(ruleIds -> {
            ruleService.disableRules(ruleIds);
            logger.logEntityUpdated(LOG, policy);
            notificationService.sendPolicyRulesUpdatedNotification(policy, ruleIds, false);
        });
    }

    /**
     * Add a rule to a policy either by creating a new mod or appending it to an existing mod
     *
     * @param policyId The id of the {@link Policy}
     * @param ruleRequest  The {@link BaseRulesWizardRequest} holding the data for being processed in order to create the rule
     * @return The added {@link ArmrRuleSummary}
     * @throws IOException If the rule can't be processed
     */
    public ArmrRuleSummary addRuleToPolicy(Integer policyId, BaseRulesWizardRequest ruleRequest) throws IOException {
        Policy policy = findPolicyByIdWithRulesFile(policyId);

        // The rule takes the request's name; a new mod is named after it, for example, a request
        // named "SQL check" gives "Mod for SQL check".
        String modName = String.format("Mod for %s", ruleRequest.getName());
        ArmrRule armrRule = ruleRequest.buildRule(ruleRequest.getName());
        ArmrRuleSummary createdRule;
        // With a mod id, the rule is appended to that existing mod; otherwise a new mod is created
        // around this single rule.
        if (ruleRequest.getModId().isPresent()) {
            int modId = ruleRequest.getModId().get();
            createdRule = modService.appendRuleToMod(policy, modId, armrRule, ruleRequest.getVersion(), ruleRequest.getRuleType());
        } else {
            ArmrMod mod = modService.createModAndRule(policy, modName, armrRule, ruleRequest.getVersion(), ruleRequest.getRuleType());
            // The new mod is built from this one rule, so the first element of its rules is
            // returned as the created rule.
            createdRule = mod.getRules().iterator().next();
        }

        generateArmrForPolicy(policy);
        return createdRule;
    }

    /**
     * Updates an existing Rule from a rules wizard request.
     *
     * @param policyId    The id of the {@link Policy}
     * @param ruleId The id of the {@link ArmrRuleSummary}
     * @param ruleRequest The {@link BaseRulesWizardRequest} holding the new rule data
     * @throws IOException If the rule can't be processed
     */
    public void updateRule(Integer policyId, Integer ruleId, BaseRulesWizardRequest ruleRequest) throws IOException {
        Policy policy = findPolicyByIdWithRulesFile(policyId);
        ruleService.update(policy, ruleId, ruleRequest);
        generateArmrForPolicy(policy);
    }

    /**
     * Removes a Rule from a Mod
     *
     * @param policyId The id of the {@link Policy}
     * @param ruleId The id of the {@link ArmrRuleSummary}
     * @throws IOException If the rule can't be processed
     */
    public void deleteRule(Integer policyId, Integer ruleId) throws IOException {
        Policy policy = findPolicyByIdWithRulesFile(policyId);
        ruleService.delete(policy, ruleId);
        generateArmrForPolicy(policy);
    }

    // Regenerates the policy's rules file and flags its application instances as requiring a rules update
    void generateArmrForPolicy(Policy policy) {
        // The content is generated from the policy id, so it is built from the mods as they were
        // stored by the step that ran just before this call.
        String content = modService.generatePolicyArmr(policy.getId());
        policy.setLastUpdated(ZonedDateTime.now());
        fileService.createOrUpdatePolicyRulesFile(policy, content);
        // The update targets instances by policy id only, so every application instance on this
        // policy is flagged, whatever the change was.
        instanceRepository.updatePolicyApplicationInstancesAsRequiringRulesUpdate(policy.getId());
    }

}
