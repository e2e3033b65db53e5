/*
 * Deserializes TvshowUpdateNotifyConfig from a JSON object. It reads enable and auto-subscribe
 * flags, a float progress value, two topic mask strings, an external auto-subscribe flag and an
 * int minimum episode count.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;

public final class ApiTvshowUpdateNotifyConfigMapper implements JsonDeserializer<TvshowUpdateNotifyConfig> {

  @Override
  public TvshowUpdateNotifyConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    // Non-object input yields null instead of a config with default fields.
    if (!(json instanceof JsonObject)) return null;
    TvshowUpdateNotifyConfig alertConfig = new TvshowUpdateNotifyConfig();
    JsonObject jsonObject = (JsonObject) json;
    alertConfig.enabled = JsonHelper.getBoolean(jsonObject, "enabled");
    alertConfig.autosubscribe = JsonHelper.getBoolean(jsonObject, "autosubscribe");
    // The key includes the "_%" suffix, so input must use that exact name; a plain
    // "autosubscribeProgress" member is not read.
    alertConfig.autosubscribeProgress = JsonHelper.getFloat(jsonObject, "autosubscribeProgress_%");
    alertConfig.topicMask = JsonHelper.getString(jsonObject, "topicMask");
    alertConfig.topicSecondMask = JsonHelper.getString(jsonObject, "topicSecondMask");
    alertConfig.autosubscribeExt = JsonHelper.getBoolean(jsonObject, "autosubscribeExt");
    alertConfig.autosubscribeExtMinEpisodesWatched = JsonHelper.getInt(jsonObject, "autosubscribeExtMinEpisodedWatched");
    return alertConfig;
  }

}
