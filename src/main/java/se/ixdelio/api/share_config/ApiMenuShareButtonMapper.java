/*
 * Gson deserializer that turns the menu share button JSON object into a ShareMenuButtonConfig
 * holding only its shareText.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareMenuButtonConfig;
import se.ixdelio.utils.JsonHelper;

public final class ApiMenuShareButtonMapper implements JsonDeserializer<ShareMenuButtonConfig> {

    @Override
    public ShareMenuButtonConfig deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // Anything that is not a JSON object, including JsonNull, gives null rather than an empty
        // config.
        if (!(element instanceof JsonObject)) return null;
        ShareMenuButtonConfig result = new ShareMenuButtonConfig();
        JsonObject json = (JsonObject) element;
        result.shareText = JsonHelper.getString(json, "shareText");
        return result;
    }

}
