/*
 * Popup deserializer for media popups that adds a float "rate" on top of the common popup fields.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.utils.JsonHelper;

public final class ApiShareMediaPopupMapper extends ApiSharePopupMapper<ShareMediaPopupConfig> {

    public ApiShareMediaPopupMapper() {
        super(ShareMediaPopupConfig.class);
    }

    @Override
    public ShareMediaPopupConfig deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // The base returns null for non-objects or when it cannot create the instance, so null
        // passes through unchanged.
        ShareMediaPopupConfig result = super.deserialize(element, type, context);
        // A non-null result means the base already saw a JsonObject, so the cast here holds.
        if (result != null)
            result.rate = JsonHelper.getFloat((JsonObject) element, "rate");
        return result;
    }

}
