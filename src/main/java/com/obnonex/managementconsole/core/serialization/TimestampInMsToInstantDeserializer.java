package com.obnonex.managementconsole.core.serialization;

import com.fasterxml.jackson.databind.util.StdConverter;

import java.time.Instant;

/**
 * Turns epoch milliseconds into an Instant; used as the converter of a JSON field.
 */
public class TimestampInMsToInstantDeserializer extends StdConverter<Long, Instant> {

    @Override
    public Instant convert(Long value) {
        return value == null ? null : Instant.ofEpochMilli(value);
    }
}
