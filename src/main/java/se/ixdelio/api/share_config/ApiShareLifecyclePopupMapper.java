/*
 * Popup deserializer for ShareLifecyclePopupConfig that adds no fields of its own.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareLifecyclePopupConfig;

public final class ApiShareLifecyclePopupMapper extends ApiSharePopupMapper<ShareLifecyclePopupConfig> {

    /**
     * The base needs the class object so it can create a ShareLifecyclePopupConfig by reflection.
     */
    public ApiShareLifecyclePopupMapper() {
        super(ShareLifecyclePopupConfig.class);
    }

    /**
     * Passes straight through to the shared popup parsing, with the return type fixed to
     * ShareLifecyclePopupConfig.
     */
    @Override
    public ShareLifecyclePopupConfig deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        return super.deserialize(element, type, context);
    }
}
