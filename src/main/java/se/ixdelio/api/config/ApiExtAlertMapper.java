/*
 * Deserializes an AlertConfig from a JSON object by copying six strings: a title and message for
 * movies, a title and message for TV, and the positive and negative button labels.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.AlertConfig;

public final class ApiExtAlertMapper implements JsonDeserializer<AlertConfig> {

  @Override
  public AlertConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    AlertConfig alertConfig = new AlertConfig();
    // A non-object element makes this cast throw ClassCastException, which propagates out of
    // deserialize instead of yielding an empty config.
    JsonObject jsonObject = (JsonObject) json;
    alertConfig.movieTitle = JsonHelper.getString(jsonObject, "titleMovie");
    alertConfig.movieMsg = JsonHelper.getString(jsonObject, "textMovie");
    alertConfig.tvTitle = JsonHelper.getString(jsonObject, "titleTV");
    alertConfig.tvMsg = JsonHelper.getString(jsonObject, "textTV");
    alertConfig.positiveBtn = JsonHelper.getString(jsonObject, "btnPositive");
    alertConfig.negativeBtn = JsonHelper.getString(jsonObject, "btnNegative");
    return alertConfig;
  }

}
