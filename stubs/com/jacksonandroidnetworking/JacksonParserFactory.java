// Stand-in for Fast Android Networking's Jackson parser factory: bodies written and read with the given ObjectMapper.
package com.jacksonandroidnetworking;

import com.androidnetworking.ParserFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JacksonParserFactory implements ParserFactory {
    private final ObjectMapper objectMapper;

    public JacksonParserFactory(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public String toJson(Object value) throws IOException {
        return objectMapper.writeValueAsString(value);
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) throws IOException {
        return objectMapper.readValue(json, type);
    }
}
