/*
 * Popup deserializer for the modal popup that adds two integer timing fields to the common popup
 * fields.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.utils.JsonHelper;

public final class ApiShareModalPopupMapper extends ApiSharePopupMapper<ShareModalPopupConfig> {

    public ApiShareModalPopupMapper() {
        super(ShareModalPopupConfig.class);
    }

    @Override
    public ShareModalPopupConfig deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // A null result from the base, for non-object input or a failed instance creation, is
        // returned without reading the extra fields.
        ShareModalPopupConfig result = super.deserialize(element, type, context);
        if (result != null) {
            JsonObject json = (JsonObject) element;
            // The names carry their units: sharedDelayMs is in milliseconds and
            // nextModalShareIntervalSec in seconds, and both are stored exactly as read.
            result.sharedDelayMs = JsonHelper.getInt(json, "sharedDelayMs");
            result.nextModalShareIntervalSec = JsonHelper.getInt(json, "nextModalShareIntervalSec");
        }
        return result;
    }

}
