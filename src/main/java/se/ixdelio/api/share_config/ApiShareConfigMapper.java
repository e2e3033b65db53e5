/*
 * Gson deserializer for the share config reply. It builds a ShareConfig and hands each named
 * sub-object back to the deserialization context with its target class. Gson then runs whatever
 * adapter is registered for that class, such as the popup mappers.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.model.share.ShareMenuButtonConfig;
import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.model.share.SharePopupConfig;

public final class ApiShareConfigMapper implements JsonDeserializer<ShareConfig> {

    /**
     * These keys are the exact field names expected in the reply JSON, and each one maps to a
     * ShareConfig field of the same name.
     */
    static final String KEY_MENU_SHARE_BUTTON = "menuShareButton";
    static final String KEY_MODAL_SHARE_POPUP = "modalSharePopup";
    static final String KEY_ON_LAUNCH_SHARE_POPUP = "onLaunchSharePopup";
    static final String KEY_ON_RETURN_FOCUS_SHARE_POPUP = "onReturnFocusSharePopup";
    static final String KEY_MOVIE_SHARE_POPUP = "movieSharePopup";
    static final String KEY_TV_SHARE_POPUP = "tvSharePopup";

    @Override
    public ShareConfig deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // A missing key gives a null element, which the context turns into null, so that
        // ShareConfig field is left null.
        ShareConfig result = new ShareConfig();
        JsonObject json = (JsonObject) element;
        result.menuShareButton = context.deserialize(json.get(KEY_MENU_SHARE_BUTTON), ShareMenuButtonConfig.class);
        result.modalSharePopup = context.deserialize(json.get(KEY_MODAL_SHARE_POPUP), ShareModalPopupConfig.class);
        result.onLaunchSharePopup = context.deserialize(json.get(KEY_ON_LAUNCH_SHARE_POPUP), SharePopupConfig.class);
        result.onReturnFocusSharePopup = context.deserialize(json.get(KEY_ON_RETURN_FOCUS_SHARE_POPUP), SharePopupConfig.class);
        result.movieSharePopup = context.deserialize(json.get(KEY_MOVIE_SHARE_POPUP), ShareMediaPopupConfig.class);
        result.tvSharePopup = context.deserialize(json.get(KEY_TV_SHARE_POPUP), ShareMediaPopupConfig.class);
        return result;
    }

}
