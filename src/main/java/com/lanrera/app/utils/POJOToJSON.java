package com.lanrera.app.utils;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * JSON to and from Java objects with one Jackson 1.9 ObjectMapper in its default settings, so a
 * reply with a property the target class does not map fails to parse.
 */
public class POJOToJSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJson(String json, Class<T> type)
            throws JsonParseException, JsonMappingException, IOException {
        return MAPPER.readValue(json, type);
    }

    public static String toJson(Object value)
            throws JsonGenerationException, JsonMappingException, IOException {
        return MAPPER.writeValueAsString(value);
    }
}
