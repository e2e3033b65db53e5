/*
 * Gson deserializer that builds an AnalyticsConfig from a JSON object, reading two string fields
 * and one long field through JsonHelper. Gson calls deserialize once this class is registered as
 * the type adapter for AnalyticsConfig.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.AnalyticsConfig;

public final class ApiAnalyticsConfigMapper implements JsonDeserializer<AnalyticsConfig> {

  static final String KEY_TRACKER_ID = "trackerId";
  static final String KEY_VPN_TRACKER_ID = "vpnTrackerId";
  static final String KEY_TIME_IS_UP_SECONDS = "timeIsUpSeconds";

  @Override
  public AnalyticsConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    AnalyticsConfig analyticsConfig = new AnalyticsConfig();
    // The cast assumes a JSON object. Any other element type makes it throw ClassCastException,
    // unlike the mappers that test instanceof first.
    JsonObject jsonObject = (JsonObject) json;
    analyticsConfig.trackerId = JsonHelper.getString(jsonObject, KEY_TRACKER_ID);
    analyticsConfig.vpnTrackerId = JsonHelper.getString(jsonObject, KEY_VPN_TRACKER_ID);
    analyticsConfig.timeIsUpSeconds = JsonHelper.getLong(jsonObject, KEY_TIME_IS_UP_SECONDS);
    return analyticsConfig;
  }

}
