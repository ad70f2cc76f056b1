package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one ObjectMapper shared by REST parsing, error bodies and the stored JSON files.
 */
public class ObjectMapperFactory {
    // Row values are untyped: whole numbers stay Long (dates are epoch ms, read as Long), even
    // those small enough for an Integer.
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true);

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
