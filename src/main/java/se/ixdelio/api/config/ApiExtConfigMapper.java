/*
 * Deserializes ExtConfig from a JSON object. Scalar strings are read through JsonHelper, while the
 * package-name array, the watch and download dialogs and the launch settings are handed back to
 * the Gson context. The context routes each of these to the deserializer registered for String[],
 * AlertConfig or ExtLaunchConfig, so nested parsing depends on what is registered on the same Gson
 * instance.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.AlertConfig;
import se.ixdelio.remoteconfig.ExtConfig;
import se.ixdelio.remoteconfig.ExtLaunchConfig;

public final class ApiExtConfigMapper implements JsonDeserializer<ExtConfig> {

  static final String KEY_MODE = "mode";
  static final String KEY_PACKAGE_NAMES = "packageNames";
  static final String KEY_PUBLISHER_ID = "publisherId";
  static final String KEY_INSTALL_URL = "installUrl";
  static final String KEY_SCHEMA_MASK = "schemaMask";
  static final String KEY_SHARE_SCHEMA_MASK = "shareSchemaMask";
  static final String KEY_WATCH_ALERT = "dialogWatch";
  static final String KEY_DOWNLOAD_ALERT = "dialogDownload";
  static final String KEY_LAUNCH = "launch";

  @Override
  public ExtConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    ExtConfig extConfig = new ExtConfig();
    // The cast throws ClassCastException for any element that is not a JSON object.
    JsonObject jsonObject = (JsonObject) json;
    extConfig.mode = JsonHelper.getString(jsonObject, KEY_MODE);
    extConfig.packageNames = context.deserialize(jsonObject.get(KEY_PACKAGE_NAMES), String[].class);
    extConfig.publisherId = JsonHelper.getString(jsonObject, KEY_PUBLISHER_ID);
    extConfig.installUrl = JsonHelper.getString(jsonObject, KEY_INSTALL_URL);
    extConfig.schemaMask = JsonHelper.getString(jsonObject, KEY_SCHEMA_MASK);
    extConfig.shareSchemaMask = JsonHelper.getString(jsonObject, KEY_SHARE_SCHEMA_MASK);
    // Both dialogs are typed AlertConfig, so each goes through the same AlertConfig deserializer,
    // for example ApiExtAlertMapper when it is registered.
    extConfig.watchAlert = context.deserialize(jsonObject.get(KEY_WATCH_ALERT), AlertConfig.class);
    extConfig.downloadAlert = context.deserialize(jsonObject.get(KEY_DOWNLOAD_ALERT), AlertConfig.class);
    // When ApiExtLaunchMapper handles this element, a non-object launch value still yields an
    // ExtLaunchConfig rather than an exception.
    extConfig.launch = context.deserialize(jsonObject.get(KEY_LAUNCH), ExtLaunchConfig.class);
    return extConfig;
  }

}
