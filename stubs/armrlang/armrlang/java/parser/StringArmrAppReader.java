// Stands in for the outside rule-language library armrlang.
package armrlang.java.parser;

import armrlang.api.ArmrString;
import armrlang.api.core.ArmrActionType;
import armrlang.api.core.ArmrActionableRule;
import armrlang.api.core.ArmrApp;
import armrlang.api.core.ArmrInput;
import armrlang.api.core.ArmrRule;
import armrlang.api.core.ArmrRuleType;
import armrlang.api.core.ArmrSeverity;
import armrlang.api.core.ArmrVersion;
import armrlang.api.http.ArmrHttpInjectionType;
import armrlang.api.http.matchers.ArmrPatternMatcher;
import armrlang.java.InvalidArmrAppException;
import armrlang.java.InvalidArmrSyntaxError;
import armrlang.java.builder.ArmrAppBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Reads apps from text, one statement a line (syntax: README). Faults name their line. */
public class StringArmrAppReader {
    private record Token(String text, boolean quoted) {
    }

    private static class RuleParts {
        String name;
        ArmrRuleType type;
        ArmrActionType actionType;
        ArmrSeverity severity;
        ArmrHttpInjectionType injectionType;
        ArmrInput input;
        ArmrPatternMatcher matcher;
        final Map<String, String> metadata = new LinkedHashMap<>();

        ArmrRule build() {
            final ArmrString ruleName = new ArmrString(name);
            if (type == ArmrRuleType.HTTP) {
                return new ArmrActionableRule(ruleName, metadata, actionType, severity, injectionType, input, matcher);
            }
            if (actionType != null || injectionType != null || input != null || matcher != null) {
                throw new InvalidArmrAppException("The patch rule '" + name + "' takes no action, injection, input or match");
            }
            return new ArmrRule(ruleName, metadata);
        }
    }

    private final String text;

    public StringArmrAppReader(String text) {
        this.text = text;
    }

    public List<ArmrApp> readApps() throws IOException {
        final List<ArmrApp> apps = new ArrayList<>();
        final BufferedReader reader = new BufferedReader(new StringReader(text));
        ArmrAppBuilder app = null;
        RuleParts rule = null;
        int lineNumber = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineNumber++;
            try {
                final List<Token> tokens = tokenize(line);
                if (tokens.isEmpty()) continue;
                final String keyword = tokens.get(0).quoted() ? "" : tokens.get(0).text();
                switch (keyword) {
                    case "app" -> {
                        expect(app == null, tokens, "app \"NAME\" version VERSION");
                        app = new ArmrAppBuilder().addAppName(new ArmrString(tokens.get(1).text()))
                                .addRequiredLanguageVersion(new ArmrVersion(tokens.get(3).text()));
                    }
                    case "meta" -> {
                        expect(app != null, tokens, "meta KEY \"VALUE\"");
                        final Map<String, String> entry = Map.of(tokens.get(1).text(), tokens.get(2).text());
                        if (rule == null) app.addMetadata(entry);
                        else rule.metadata.putAll(entry);
                    }
                    case "rule" -> {
                        expect(app != null, tokens, "rule \"NAME\" type TYPE", "rule \"NAME\" type TYPE action ACTION severity SEVERITY");
                        if (rule != null) app.addRules(rule.build());
                        rule = new RuleParts();
                        rule.name = tokens.get(1).text();
                        rule.type = constant(ArmrRuleType.class, tokens, 3);
                        if (tokens.size() > 4) {
                            rule.actionType = constant(ArmrActionType.class, tokens, 5);
                            rule.severity = constant(ArmrSeverity.class, tokens, 7);
                        }
                    }
                    case "injection" -> {
                        expect(rule != null, tokens, "injection KIND");
                        rule.injectionType = constant(ArmrHttpInjectionType.class, tokens, 1);
                    }
                    case "input" -> {
                        expect(rule != null, tokens, "input SOURCE", "input SOURCE \"NAME\"");
                        rule.input = new ArmrInput(constant(ArmrInput.Source.class, tokens, 1), tokens.size() > 2 ? tokens.get(2).text() : null);
                    }
                    case "match" -> {
                        expect(rule != null, tokens, "match KIND \"PATTERN\"");
                        rule.matcher = new ArmrPatternMatcher(constant(ArmrPatternMatcher.Kind.class, tokens, 1), tokens.get(2).text());
                    }
                    case "end" -> {
                        expect(app != null, tokens, "end");
                        if (rule != null) app.addRules(rule.build());
                        apps.add(app.createArmrObject());
                        app = null;
                        rule = null;
                    }
                    default -> throw new InvalidArmrSyntaxError("unknown statement '" + keyword + "'");
                }
            } catch (InvalidArmrSyntaxError e) {
                throw new InvalidArmrSyntaxError("Line " + lineNumber + ": " + e.getMessage());
            } catch (InvalidArmrAppException e) {
                throw new InvalidArmrAppException("Line " + lineNumber + ": " + e.getMessage());
            }
        }
        if (app != null) {
            throw new InvalidArmrSyntaxError("Line " + lineNumber + ": 'end' missing");
        }
        return apps;
    }

    /** In a shape, "X" wants a string, an upper-case word any word, another word itself. */
    private static void expect(boolean allowedHere, List<Token> tokens, String... shapes) {
        if (!allowedHere) {
            throw new InvalidArmrSyntaxError("'" + tokens.get(0).text() + "' is not allowed here");
        }
        for (final String shape : shapes) {
            final String[] parts = shape.split(" ");
            boolean fits = parts.length == tokens.size();
            for (int i = 0; fits && i < parts.length; i++) {
                final Token token = tokens.get(i);
                fits = parts[i].startsWith("\"") ? token.quoted()
                        : !token.quoted() && (parts[i].equals(parts[i].toUpperCase(Locale.ROOT)) || parts[i].equals(token.text()));
            }
            if (fits) return;
        }
        throw new InvalidArmrSyntaxError("expected " + String.join(" or ", shapes));
    }

    private static <E extends Enum<E>> E constant(Class<E> type, List<Token> tokens, int index) {
        final String name = tokens.get(index).text();
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new InvalidArmrAppException("unknown " + tokens.get(index - 1).text() + " '" + name + "'");
        }
    }

    private static List<Token> tokenize(String line) {
        final List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            final char c = line.charAt(i);
            if (c == '#') break;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                final StringBuilder value = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) != '\\') {
                        value.append(line.charAt(i));
                        continue;
                    }
                    final int escape = ++i < line.length() ? "\\\"nr".indexOf(line.charAt(i)) : -1;
                    if (escape < 0) throw new InvalidArmrSyntaxError("invalid escape in string");
                    value.append("\\\"\n\r".charAt(escape));
                }
                if (i++ >= line.length()) throw new InvalidArmrSyntaxError("unterminated string");
                tokens.add(new Token(value.toString(), true));
            } else {
                final int start = i;
                while (i < line.length() && !Character.isWhitespace(line.charAt(i)) && "\"#".indexOf(line.charAt(i)) < 0) i++;
                tokens.add(new Token(line.substring(start, i), false));
            }
        }
        return tokens;
    }
}
