/*
 * Deserializes one VpnAlertTextConfig, a text string with an int line count, from a JSON object.
 * Entries of ApiVpnAlertMapper's texts array reach it through the Gson context when it is
 * registered.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.VpnAlertTextConfig;

public final class ApiVpnAlertTextMapper implements JsonDeserializer<VpnAlertTextConfig> {

  static final String KEY_TEXT = "text";
  static final String KEY_LINES = "lines";

  @Override
  public VpnAlertTextConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    VpnAlertTextConfig config = new VpnAlertTextConfig();
    // A non-object array entry makes this cast throw ClassCastException.
    JsonObject jsonObject = (JsonObject) json;
    config.text = JsonHelper.getString(jsonObject, KEY_TEXT);
    config.lines = JsonHelper.getInt(jsonObject, KEY_LINES);
    return config;
  }

}
