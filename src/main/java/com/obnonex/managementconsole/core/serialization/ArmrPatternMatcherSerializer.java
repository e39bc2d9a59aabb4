/*
 * Turns an ArmrPatternMatcher into a two-field JSON object that ArmrPatternMatcherDeserializer
 * reads back, the kind written by its enum constant name.
 */
package com.obnonex.managementconsole.core.serialization;

import armrlang.api.http.matchers.ArmrPatternMatcher;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a matcher as {"kind": "CONTAINS", "pattern": "' or 1=1"}.
 */
public class ArmrPatternMatcherSerializer extends JsonSerializer<ArmrPatternMatcher> {

    @Override
    public void serialize(ArmrPatternMatcher matcher, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("kind", matcher.kind().name());
        // Unlike ArmrInputSerializer, this field is always written; a null pattern comes out as
        // JSON null, which the deserializer reads back as null.
        generator.writeStringField("pattern", matcher.pattern());
        generator.writeEndObject();
    }
}
