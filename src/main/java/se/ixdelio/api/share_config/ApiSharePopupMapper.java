/*
 * Generic Gson deserializer shared by all popup config types. It creates an instance of the given
 * class and fills in the common popup fields. Subclasses call it first and then add their own
 * fields to the result.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.model.share.SharePopupConfig;
import se.ixdelio.utils.JsonHelper;

public class ApiSharePopupMapper<T extends SharePopupConfig> implements JsonDeserializer<T> {

    /**
     * The class must have an accessible no-argument constructor, because newInstance uses it to
     * build every result.
     */
    private final Class<T> clazz;

    public ApiSharePopupMapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T deserialize(com.google.gson.JsonElement element, Type type, JsonDeserializationContext context) {
        if (!(element instanceof JsonObject)) return null;
        T result;
        try {
            // Any failure to create the instance is printed and turned into a null result, not
            // thrown to Gson.
            result = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JsonObject json = (JsonObject) element;
        // "enabled" is read through JsonHelper.require and converted directly to a boolean; the
        // text fields are read with getString.
        result.enabled = JsonHelper.require(json, "enabled").getAsBoolean();
        result.title = JsonHelper.getString(json, "title");
        result.text = JsonHelper.getString(json, "text");
        result.button = JsonHelper.getString(json, "button");
        result.shareText = JsonHelper.getString(json, "shareText");
        return result;
    }

}
