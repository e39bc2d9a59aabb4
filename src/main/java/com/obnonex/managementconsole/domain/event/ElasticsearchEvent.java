/*
 * Holds one stored event as the repositories' reader builds it from a hit's source; it exposes
 * getters only. The nested Metadata carries the optional action, which getAction flattens so
 * callers need no null check. toString prints a subset of the fields for logging.
 */
package com.obnonex.managementconsole.domain.event;

import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrSeverity;

import com.obnonex.managementconsole.core.elasticsearch.AbstractElasticsearchDocument;
import com.obnonex.managementconsole.domain.rule.ruleswizard.RulesWizardType;

import java.time.ZonedDateTime;
import java.util.Optional;

/**
 * One event as the event pipeline stores it (README: the event line an agent sends). nodeId is the
 * id of the instance that sent it; the rule type is null when it names no rules wizard type.
 */
public class ElasticsearchEvent extends AbstractElasticsearchDocument {

    /**
     * A primitive, so a document without a node id reads as 0.
     */
    private int nodeId;
    private EventType eventType;
    private String mod;
    private String rule;
    private ArmrSeverity severity;
    private Metadata metadata;
    private ZonedDateTime triggeredDate;
    private String trigger;
    private RulesWizardType ruleType;
    private String requestPath;
    private String requestMethod;
    private String outcome;

    public int getNodeId() {
        return nodeId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getMod() {
        return mod;
    }

    public String getRule() {
        return rule;
    }

    public ArmrSeverity getSeverity() {
        return severity;
    }

    /**
     * Null unless the rule that matched has an action.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Empty both when metadata is missing and when it has no action.
     */
    public Optional<ArmrActionType> getAction() {
        return metadata == null ? Optional.empty() : metadata.getAction();
    }

    public ZonedDateTime getTriggeredDate() {
        return triggeredDate;
    }

    public String getTrigger() {
        return trigger;
    }

    public RulesWizardType getRuleType() {
        return ruleType;
    }

    /**
     * Empty for events that did not come from an HTTP request; EventFilter's isHttpRequest keeps
     * only events with a request path.
     */
    public Optional<String> getRequestPath() {
        return Optional.ofNullable(requestPath);
    }

    public Optional<String> getRequestMethod() {
        return Optional.ofNullable(requestMethod);
    }

    public String getOutcome() {
        return outcome;
    }

    @Override
    public String toString() {
        // Leaves out ruleType, the request fields and outcome; an absent action prints as null.
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("[nodeId=").append(nodeId);
        sb.append(", eventType=").append(eventType);
        sb.append(", mod=").append(mod);
        sb.append(", rule=").append(rule);
        sb.append(", severity=").append(severity);
        sb.append(", action=").append(getAction().orElse(null));
        sb.append(", triggeredDate=").append(triggeredDate);
        sb.append(", trigger=").append(trigger);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Static so Jackson can create it without an enclosing event; it maps the object under the
     * "metadata" key.
     */
    public static class Metadata {
        private ArmrActionType action;

        public Optional<ArmrActionType> getAction() {
            return Optional.ofNullable(action);
        }
    }
}
