/*
 * Reads an ArmrVersion from a JSON string, leaving the parsing to ArmrVersion's constructor.
 */
package com.obnonex.managementconsole.core.serialization;

import armrlang.api.core.ArmrVersion;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a version from its dotted text, such as "1.2".
 */
public class ArmrVersionDeserializer extends JsonDeserializer<ArmrVersion> {

    @Override
    public ArmrVersion deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return toArmrVersion(parser.getValueAsString());
    }

    /**
     * Static, so code outside JSON reading can turn the same dotted text into a version along one
     * shared path.
     */
    public static ArmrVersion toArmrVersion(String version) {
        return new ArmrVersion(version);
    }
}
