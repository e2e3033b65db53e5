/*
 * Deserializes VpnNoticeConfig from a JSON object by copying four strings, an icon URL, title,
 * text and button label, through JsonHelper.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.VpnNoticeConfig;

public final class ApiVpnNoticeMapper implements JsonDeserializer<VpnNoticeConfig> {

    static final String KEY_ICON_URL = "iconUrl";
    static final String KEY_TITLE = "title";
    static final String KEY_TEXT = "text";
    static final String KEY_BUTTON = "button";

    @Override
    public VpnNoticeConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // The cast comes before any check, so an element that is not a JSON object throws
        // ClassCastException. ApiVpnConfigMapper's notice field reaches this method through the
        // Gson context.
        JsonObject jsonObject = (JsonObject) json;
        VpnNoticeConfig config = new VpnNoticeConfig();
        config.iconUrl = JsonHelper.getString(jsonObject, KEY_ICON_URL);
        config.title = JsonHelper.getString(jsonObject, KEY_TITLE);
        config.text = JsonHelper.getString(jsonObject, KEY_TEXT);
        config.button = JsonHelper.getString(jsonObject, KEY_BUTTON);
        return config;
    }

}
