package com.obnonex.managementconsole.core.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes objects as JSON text for storing (e.g. the data of a notification), with a mapper of its own that is
 * configured like the web layer's. An object that cannot be written gives an empty JSON object.
 */
public final class CustomSerializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomSerializer.class);

    private static final String DEFAULT = "{}";

    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .findAndAddModules()
            .disable(MapperFeature.DEFAULT_VIEW_INCLUSION)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    private CustomSerializer() {
    }

    public static String toJsonStringOrDefault(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOGGER.error("Could not serialize {}", object, e);
            return DEFAULT;
        }
    }

    public static String toJsonStringOrDefault(Class<?> jsonView, Object object) {
        try {
            return MAPPER.writerWithView(jsonView).writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOGGER.error("Could not serialize {}", object, e);
            return DEFAULT;
        }
    }
}
