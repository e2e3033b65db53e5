/*
 * Deserializes MoreDetailsConfig by copying the title and url strings from a JSON object through
 * JsonHelper.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.MoreDetailsConfig;

public final class ApiMoreDetailsConfigMapper implements JsonDeserializer<MoreDetailsConfig> {

    static final String KEY_TITLE = "title";
    static final String KEY_URL = "url";

    @Override
    public MoreDetailsConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        MoreDetailsConfig moreDetailsConfig = new MoreDetailsConfig();
        // Unlike the mappers that test instanceof first, this cast throws ClassCastException when
        // the element is not a JSON object.
        JsonObject jsonObject = (JsonObject) json;
        moreDetailsConfig.title = JsonHelper.getString(jsonObject, KEY_TITLE);
        moreDetailsConfig.url = JsonHelper.getString(jsonObject, KEY_URL);
        return moreDetailsConfig;
    }

}
