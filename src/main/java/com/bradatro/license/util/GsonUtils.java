/*
 * Builds the one Gson instance the app shares, with a pair of Date adapters. The writer turns a
 * Date into its epoch millisecond count and the reader turns a JSON number back into a Date. Both
 * adapters are public fields, so another builder can register the same pair.
 */
package com.bradatro.license.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The shared Gson of the app. Dates go over the wire as epoch milliseconds (a JSON number), so
 * the server reads and writes them without a date format. UILApplication.gsonBuilder replaces
 * gson with one built from the same two adapters.
 */
public class GsonUtils {

    /**
     * Writes src.getTime() as a JSON number, so a Date 1400000000000 ms after the epoch goes out
     * as that number and not as a formatted string.
     */
    public static JsonSerializer<Date> customDateJsonSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }
    };

    /**
     * Also reads a number that went through Gson's generic form (a double such as 1.4E12), as
     * ResponseProcessor's retyping produces.
     */
    public static JsonDeserializer<Date> customDateJsonDeserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // A JSON number gives its long value with any fraction dropped. A string of digits is
            // parsed as well, and any other string throws NumberFormatException.
            return new Date(json.getAsLong());
        }
    };

    /**
     * Registering both adapters for Date.class makes this Gson use them for every Date field,
     * nested ones included.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, customDateJsonSerializer)
            .registerTypeAdapter(Date.class, customDateJsonDeserializer)
            .create();
}
