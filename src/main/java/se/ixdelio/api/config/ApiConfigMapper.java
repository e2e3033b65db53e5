/*
 * Builds a RemoteConfig from the server's JSON object one field at a time. Arrays and nested
 * sections are handed back to Gson's context, while plain strings and the notifyUI flag are read
 * through JsonHelper. Keys not named here are ignored, and renaming a RemoteConfig field does not
 * change the JSON key it is read from.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.remoteconfig.AnalyticsConfig;
import se.ixdelio.remoteconfig.ExtConfig;
import se.ixdelio.remoteconfig.MoreDetailsConfig;
import se.ixdelio.remoteconfig.OpenLinkConfig;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;
import se.ixdelio.remoteconfig.VpnConfig;
import se.ixdelio.utils.JsonHelper;

/**
 * Reads the whole remote config. Nested sections go through the context, so their registered
 * mappers handle them; a missing section gives null.
 */
public final class ApiConfigMapper implements JsonDeserializer<RemoteConfig> {

  @Override
  public RemoteConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    // Any field this method does not assign keeps the value the new RemoteConfig starts with.
    RemoteConfig config = new RemoteConfig();
    // The element must be a JSON object; any other element, including JSON null, fails this cast
    // with a ClassCastException.
    JsonObject jsonObject = (JsonObject) json;
    // String arrays use Gson's default array handling, so a JSON array of strings becomes a
    // String[] in the same order.
    config.urls = context.deserialize(jsonObject.get("urls"), String[].class);
    config.updaterUrls = context.deserialize(jsonObject.get("updaterUrls"), String[].class);
    config.tags = JsonHelper.getString(jsonObject, "tags");
    config.apiQs = JsonHelper.getString(jsonObject, "apiQs");
    config.siteUrl = JsonHelper.getString(jsonObject, "siteUrl");
    config.facebookUrl = JsonHelper.getString(jsonObject, "facebookUrl");
    config.twitterUrl = JsonHelper.getString(jsonObject, "twitterUrl");
    config.youtubeUrl = JsonHelper.getString(jsonObject, "youtubeUrl");
    config.forumUrl = JsonHelper.getString(jsonObject, "forumUrl");
    config.posterUrl = JsonHelper.getString(jsonObject, "posterUrl");
    config.subtitlesUrl = JsonHelper.getString(jsonObject, "subtitlesUrl");
    config.animeUrl = JsonHelper.getString(jsonObject, "animeUrl");
    config.cinemaUrl = JsonHelper.getString(jsonObject, "cinemaUrl");
    config.referrerRegex = JsonHelper.getString(jsonObject, "referrerRegex");
    config.analytics = context.deserialize(jsonObject.get("analytics"), AnalyticsConfig.class);
    config.vpn = context.deserialize(jsonObject.get("vpn"), VpnConfig.class);
    config.ext = context.deserialize(jsonObject.get("ext"), ExtConfig.class);
    config.moreDetails = context.deserialize(jsonObject.get("moreDetails"), MoreDetailsConfig.class);
    config.notifyUI = JsonHelper.getBoolean(jsonObject, "notifyUI");
    // Each section is read on its own, so one missing section leaves the others unaffected.
    config.tvshowUpdateNotify = context.deserialize(jsonObject.get("tvshowUpdateNotify"), TvshowUpdateNotifyConfig.class);
    config.fcmTopicToSubscribe = JsonHelper.getString(jsonObject, "fcmTopicToSubscribe");
    config.fcmTopicToUnsubscribe = JsonHelper.getString(jsonObject, "fcmTopicToUnsubscribe");
    config.openLink = context.deserialize(jsonObject.get("openLink"), OpenLinkConfig.class);
    return config;
  }

}
