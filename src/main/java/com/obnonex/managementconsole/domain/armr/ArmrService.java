/*
 * Edits the ARMR app held in a mod's text by rebuilding it. Each edit parses the content with
 * readApp, copies the rules into a mutable list with rules, changes that list, and passes name,
 * metadata, version and rules to build, which returns a fresh ArmrApp. The class has no fields and
 * stores nothing, so the caller must persist the result. Read-only methods wrap IOException in
 * UncheckedIOException, while edits declare it; an unknown rule name raises
 * ResourceNotFoundException.
 */
package com.obnonex.managementconsole.domain.armr;

import armrlang.api.core.ArmrApp;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrRuleIterator;
import armrlang.api.core.ArmrVersion;
import armrlang.java.ArmrPrimitives;
import armrlang.java.builder.ArmrAppBuilder;
import armrlang.java.parser.StringArmrAppReader;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Changes to the ARMR text of one mod (one app). Each call parses the stored content, and each
 * change builds a new app, so the stored text stays valid; parse faults reach the caller.
 */
@Service
public class ArmrService {

    /**
     * Keeps the parsed metadata and rules, and replaces both the app name and the required version
     * with the given values.
     */
    public ArmrApp updateApp(String content, String appName, ArmrVersion version) throws IOException {
        final ArmrApp app = readApp(content);
        return build(appName, app.getMetadata(), version, rules(app));
    }

    /**
     * The new rule is appended last. Names are not checked for duplicates, so after a duplicate is
     * added, lookups by name only ever reach the first rule with that name.
     */
    public ArmrApp appendRuleToApp(String content, ArmrRule rule, ArmrVersion version) throws IOException {
        final ArmrApp app = readApp(content);
        final List<ArmrRule> rules = rules(app);
        rules.add(rule);
        return build(app.getAppName().toString(), app.getMetadata(), version, rules);
    }

    /**
     * Copies into a LinkedHashMap so the caller may change the map freely, with the metadata's
     * iteration order kept.
     */
    public Map<String, Object> getAppMetadata(String content) {
        return new LinkedHashMap<>(readAppUnchecked(content).getMetadata());
    }

    public Map<String, Object> getRuleMetadata(String content, String ruleName) {
        return new LinkedHashMap<>(findRuleByName(content, ruleName).orElseThrow(() -> ruleNotFound(ruleName)).getMetadata());
    }

    /**
     * Unlike the other edits, this keeps the app's own required version instead of taking one from
     * the caller.
     */
    public ArmrApp deleteRule(String content, String ruleName) throws IOException {
        final ArmrApp app = readApp(content);
        final List<ArmrRule> rules = rules(app);
        // indexOf throws before anything is removed. remove(int) removes by position, not by
        // object.
        rules.remove(indexOf(rules, ruleName));
        return build(app.getAppName().toString(), app.getMetadata(), app.getRequiredVersion(), rules);
    }

    public Optional<ArmrRule> findRuleByName(String content, String ruleName) {
        return rules(readAppUnchecked(content)).stream().filter(rule -> rule.getRuleName().toString().equals(ruleName)).findFirst();
    }

    /**
     * Puts newRule where the rule named oldRuleName stands, so the order of the rules is kept.
     */
    public ArmrApp replaceRule(String content, ArmrRule newRule, ArmrVersion version, String oldRuleName) throws IOException {
        final ArmrApp app = readApp(content);
        final List<ArmrRule> rules = rules(app);
        // Writes the new rule at the old rule's position, which keeps the rule order unchanged.
        rules.set(indexOf(rules, oldRuleName), newRule);
        return build(app.getAppName().toString(), app.getMetadata(), version, rules);
    }

    private static ArmrApp readApp(String content) throws IOException {
        final List<ArmrApp> apps = new StringArmrAppReader(content).readApps();
        // Content that parses into no app raises IllegalArgumentException rather than IOException.
        // When the content holds several apps, only the first is used.
        if (apps.isEmpty()) {
            throw new IllegalArgumentException("The mod holds no ARMR app.");
        }
        return apps.get(0);
    }

    private static ArmrApp readAppUnchecked(String content) {
        try {
            return readApp(content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<ArmrRule> rules(ArmrApp app) {
        final List<ArmrRule> rules = new ArrayList<>();
        final ArmrRuleIterator iterator = app.getRuleIterator();
        // The iterator answers with an ARMR boolean, which must be converted before Java can loop
        // on it.
        while (ArmrPrimitives.toJavaBoolean(iterator.hasNext())) {
            rules.add(iterator.next());
        }
        return rules;
    }

    private static int indexOf(List<ArmrRule> rules, String ruleName) {
        // Maps the rules to their names and takes the first matching position, which is -1 when no
        // rule has that name.
        final int index = rules.stream().map(rule -> rule.getRuleName().toString()).toList().indexOf(ruleName);
        if (index < 0) {
            throw ruleNotFound(ruleName);
        }
        return index;
    }

    /**
     * Rules are added in list order, so the order of the rules in the rebuilt app matches the
     * list.
     */
    private static ArmrApp build(String appName, Map<String, String> metadata, ArmrVersion version, List<ArmrRule> rules) {
        return new ArmrAppBuilder()
                .addAppName(ArmrPrimitives.newArmrString(appName))
                .addMetadata(metadata)
                .addRequiredLanguageVersion(version)
                .addRules(rules.toArray(new ArmrRule[0]))
                .createArmrObject();
    }

    private static ResourceNotFoundException ruleNotFound(String ruleName) {
        return new ResourceNotFoundException(String.format("The rule '%s' was not found in the Mod ARMR.", ruleName));
    }
}
