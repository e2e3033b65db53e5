/*
 * Gathers null-tolerant lookups on a Gson JsonObject. Each typed getter resolves its key through
 * value, which treats an absent key and JSON null alike, then converts the result with Gson's
 * getAs methods.
 */
package se.ixdelio.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Reads typed values from a JSON object. A missing key or a JSON null gives the default: null for
 * strings, zero for numbers and false (or the given default) for flags.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    private static JsonElement value(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Folding JSON null into null lets every getter test a single condition for its default.
        return element == null || element.isJsonNull() ? null : element;
    }

    public static String getString(JsonObject json, String key) {
        JsonElement element = value(json, key);
        // A present value is converted by Gson, so a number gives its text, while a JSON object
        // throws instead of returning null.
        return element != null ? element.getAsString() : null;
    }

    public static int getInt(JsonObject json, String key) {
        JsonElement element = value(json, key);
        // Only absence or JSON null gives 0; a string that is not a number makes Gson throw
        // NumberFormatException.
        return element != null ? element.getAsInt() : 0;
    }

    public static long getLong(JsonObject json, String key) {
        JsonElement element = value(json, key);
        return element != null ? element.getAsLong() : 0L;
    }

    public static float getFloat(JsonObject json, String key) {
        JsonElement element = value(json, key);
        return element != null ? element.getAsFloat() : 0F;
    }

    public static boolean getBoolean(JsonObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        JsonElement element = value(json, key);
        // A string value is parsed by Gson, so "true" in any letter case reads as true and any
        // other text as false.
        return element != null ? element.getAsBoolean() : defaultValue;
    }

    /**
     * Fails the parse when the key is missing.
     */
    public static JsonElement require(JsonObject json, String key) {
        JsonElement element = value(json, key);
        if (element == null) {
            // A JSON null counts as missing here too.
            throw new JsonParseException("Missing required key: " + key);
        }
        return element;
    }
}
