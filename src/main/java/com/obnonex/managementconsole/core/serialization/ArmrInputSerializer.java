package com.obnonex.managementconsole.core.serialization;

import armrlang.api.core.ArmrInput;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes an input as {"source": "HEADER", "name": "User-Agent"}; the name is left out when the
 * input stands for every input of its source.
 */
public class ArmrInputSerializer extends JsonSerializer<ArmrInput> {

    @Override
    public void serialize(ArmrInput input, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("source", input.source().name());
        if (input.name() != null) {
            generator.writeStringField("name", input.name());
        }
        generator.writeEndObject();
    }
}
