package com.obnonex.managementconsole.core.serialization;

import armrlang.api.http.matchers.ArmrPatternMatcher;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads the form that ArmrPatternMatcherSerializer writes; the kind may be in any case. A REGEX
 * pattern that does not compile is rejected by the matcher itself.
 */
public class ArmrPatternMatcherDeserializer extends JsonDeserializer<ArmrPatternMatcher> {

    @Override
    public ArmrPatternMatcher deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        final JsonNode node = context.readTree(parser);
        return new ArmrPatternMatcher(ArmrPatternMatcher.Kind.valueOf(node.path("kind").asText().toUpperCase(Locale.ROOT)),
                node.hasNonNull("pattern") ? node.get("pattern").asText() : null);
    }
}
