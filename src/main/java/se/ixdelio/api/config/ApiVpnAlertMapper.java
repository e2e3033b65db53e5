/*
 * Deserializes VpnAlertConfig from a JSON object. The title and button label are read as strings,
 * and the texts array is delegated to the Gson context as VpnAlertTextConfig entries.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.VpnAlertConfig;
import se.ixdelio.remoteconfig.VpnAlertTextConfig;

public final class ApiVpnAlertMapper implements JsonDeserializer<VpnAlertConfig> {

  static final String KEY_TITLE = "title";
  static final String KEY_TEXTS = "texts";
  static final String KEY_BUTTON = "button";

  @Override
  public VpnAlertConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    JsonObject jsonObject = (JsonObject) json;
    // Without a "texts" member the whole alert is treated as absent and null is returned, even
    // when a title or button is present.
    if (!jsonObject.has(KEY_TEXTS)) return null;
    VpnAlertConfig config = new VpnAlertConfig();
    config.title = JsonHelper.getString(jsonObject, KEY_TITLE);
    // getAsJsonArray casts the member, so a "texts" value that is present but not an array throws
    // ClassCastException.
    config.texts = context.deserialize(jsonObject.getAsJsonArray(KEY_TEXTS), VpnAlertTextConfig[].class);
    config.button = JsonHelper.getString(jsonObject, KEY_BUTTON);
    return config;
  }

}
