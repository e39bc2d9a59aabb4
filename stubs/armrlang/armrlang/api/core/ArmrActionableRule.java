// Stands in for the outside rule-language library armrlang.
package armrlang.api.core;

import armrlang.api.ArmrString;
import armrlang.api.http.ArmrHttpInjectionType;
import armrlang.api.http.matchers.ArmrPatternMatcher;
import armrlang.java.InvalidArmrAppException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** An HTTP injection rule: what the agent does, how severe a match is, and what it looks for where. */
public class ArmrActionableRule extends ArmrRule {
    public record Action(ArmrActionType actionType, ArmrSeverity severity) {
        public ArmrActionType getActionType() {
            return actionType;
        }

        public ArmrSeverity getSeverity() {
            return severity;
        }
    }

    private final Action action;
    private final ArmrHttpInjectionType injectionType;
    private final ArmrInput input;
    private final ArmrPatternMatcher matcher;

    public ArmrActionableRule(ArmrString name, Map<String, String> metadata, ArmrActionType actionType, ArmrSeverity severity,
                              ArmrHttpInjectionType injectionType, ArmrInput input, ArmrPatternMatcher matcher) {
        super(name, metadata);
        if (Arrays.asList(actionType, severity, injectionType, input, matcher).contains(null)) {
            throw new InvalidArmrAppException("The HTTP rule '" + name + "' needs an action, a severity, an injection, an input and a match");
        }
        this.action = new Action(actionType, severity);
        this.injectionType = injectionType;
        this.input = input;
        this.matcher = matcher;
    }

    @Override
    public ArmrRuleType getRuleType() {
        return ArmrRuleType.HTTP;
    }

    public Action getAction() {
        return action;
    }

    public ArmrHttpInjectionType getInjectionType() {
        return injectionType;
    }

    public ArmrInput getInput() {
        return input;
    }

    public ArmrPatternMatcher getMatcher() {
        return matcher;
    }

    @Override
    protected List<Object> fields() {
        return List.of(getRuleName(), getMetadata(), action, injectionType, input, matcher);
    }

    @Override
    protected void appendBody(StringBuilder out) {
        out.append(" action ").append(action.getActionType().getName()).append(" severity ").append(action.getSeverity().getName())
                .append("\n    injection ").append(word(injectionType))
                .append("\n    input ").append(word(input.source()));
        if (input.name() != null) {
            out.append(' ').append(quote(input.name()));
        }
        out.append("\n    match ").append(word(matcher.kind())).append(' ').append(quote(matcher.pattern()));
    }
}
