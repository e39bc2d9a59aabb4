package com.obnonex.managementconsole.core.serialization;

import armrlang.api.http.ArmrHttpInjectionType;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads an injection type from its name in any case, so both "SQL" and "sql" are accepted.
 */
public class ArmrInjectionTypeDeserializer extends JsonDeserializer<ArmrHttpInjectionType> {

    @Override
    public ArmrHttpInjectionType deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return ArmrHttpInjectionType.valueOf(parser.getValueAsString().toUpperCase(Locale.ROOT));
    }
}
