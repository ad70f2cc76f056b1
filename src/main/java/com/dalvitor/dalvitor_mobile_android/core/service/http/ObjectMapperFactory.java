package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one ObjectMapper shared by REST parsing, error bodies and the stored JSON files.
 */
public class ObjectMapperFactory {
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
