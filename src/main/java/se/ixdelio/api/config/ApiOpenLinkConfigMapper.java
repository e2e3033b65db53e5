/*
 * Deserializes OpenLinkConfig from a JSON object, reading an enabled flag, a link string, a long
 * delay and an int open count.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.OpenLinkConfig;

public final class ApiOpenLinkConfigMapper implements JsonDeserializer<OpenLinkConfig> {

  @Override
  public OpenLinkConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    // Non-object input returns null rather than an empty config, so whatever receives this result
    // must handle null.
    if (!(json instanceof JsonObject)) return null;
    OpenLinkConfig openLinkConfig = new OpenLinkConfig();
    JsonObject jsonObject = (JsonObject) json;
    openLinkConfig.enabled = JsonHelper.getBoolean(jsonObject,"enabled");
    openLinkConfig.link = JsonHelper.getString(jsonObject, "link");
    openLinkConfig.delay = JsonHelper.getLong(jsonObject, "delay");
    openLinkConfig.openCount = JsonHelper.getInt(jsonObject, "openCount");
    return openLinkConfig;
  }

}
