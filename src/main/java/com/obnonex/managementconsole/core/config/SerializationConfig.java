/*
 * Registers custom Jackson deserializers for four Armr types, and serializers for two of them, on
 * the application's shared ObjectMapper. Every component using that mapper then reads and writes
 * these types through these handlers. The work happens once, in the constructor, when Spring
 * creates this configuration with the injected mapper.
 */
package com.obnonex.managementconsole.core.config;

import armrlang.api.core.ArmrInput;
import armrlang.api.core.ArmrVersion;
import armrlang.api.http.ArmrHttpInjectionType;
import armrlang.api.http.matchers.ArmrPatternMatcher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.obnonex.managementconsole.core.serialization.ArmrInjectionTypeDeserializer;
import com.obnonex.managementconsole.core.serialization.ArmrInputDeserializer;
import com.obnonex.managementconsole.core.serialization.ArmrInputSerializer;
import com.obnonex.managementconsole.core.serialization.ArmrPatternMatcherDeserializer;
import com.obnonex.managementconsole.core.serialization.ArmrPatternMatcherSerializer;
import com.obnonex.managementconsole.core.serialization.ArmrVersionDeserializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SerializationConfig {

    @Autowired
    public SerializationConfig(ObjectMapper objectMapper) {
        SimpleModule module = new SimpleModule();

        // ArmrHttpInjectionType and ArmrVersion get only deserializers, so writing them uses
        // Jackson's default handling.
        module.addDeserializer(ArmrHttpInjectionType.class, new ArmrInjectionTypeDeserializer());
        module.addDeserializer(ArmrInput.class, new ArmrInputDeserializer());
        module.addDeserializer(ArmrPatternMatcher.class, new ArmrPatternMatcherDeserializer());
        module.addDeserializer(ArmrVersion.class, new ArmrVersionDeserializer());

        module.addSerializer(ArmrInput.class, new ArmrInputSerializer());
        module.addSerializer(ArmrPatternMatcher.class, new ArmrPatternMatcherSerializer());

        // The module is registered on the injected bean rather than a new mapper. This makes the
        // handlers apply wherever that mapper is used.
        objectMapper.registerModule(module);
    }
}
