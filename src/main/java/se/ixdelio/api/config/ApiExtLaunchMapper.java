/*
 * Deserializes ExtLaunchConfig by reading an enabled flag and two millisecond values from a JSON
 * object.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.ExtLaunchConfig;

public final class ApiExtLaunchMapper implements JsonDeserializer<ExtLaunchConfig> {

  @Override public ExtLaunchConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    ExtLaunchConfig config = new ExtLaunchConfig();
    // A primitive, array or JSON null skips parsing and returns the freshly constructed config
    // unchanged, instead of failing on a cast.
    if (json instanceof JsonObject) {
      JsonObject jsonObject = (JsonObject) json;
      config.enabled = JsonHelper.getBoolean(jsonObject, "enabled");
      config.durationMillis = JsonHelper.getLong(jsonObject, "durationMillis");
      config.periodMillis = JsonHelper.getLong(jsonObject, "periodMillis");
    }
    return config;
  }
}
