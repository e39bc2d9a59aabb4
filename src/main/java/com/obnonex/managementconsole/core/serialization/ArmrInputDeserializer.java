/*
 * Builds an ArmrInput from a JSON object by reading its whole tree, taking the source constant
 * from the upper-cased source text and the name only when one is present.
 */
package com.obnonex.managementconsole.core.serialization;

import armrlang.api.core.ArmrInput;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads the form that ArmrInputSerializer writes; the source may be in any case.
 */
public class ArmrInputDeserializer extends JsonDeserializer<ArmrInput> {

    @Override
    public ArmrInput deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        final JsonNode node = context.readTree(parser);
        // A missing or null name becomes null, the form the serializer gives to an input standing
        // for every input of its source; Locale.ROOT keeps upper-casing the same under any default
        // locale.
        return new ArmrInput(ArmrInput.Source.valueOf(node.path("source").asText().toUpperCase(Locale.ROOT)),
                node.hasNonNull("name") ? node.get("name").asText() : null);
    }
}
