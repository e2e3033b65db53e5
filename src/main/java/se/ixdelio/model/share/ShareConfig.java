/*
 * Gson-mapped root of the sharing setup, holding one config per share surface: a modal popup,
 * movie and TV media popups, a menu button, and two lifecycle popups that share one type.
 */
package se.ixdelio.model.share;

import com.google.gson.annotations.SerializedName;

public final class ShareConfig {
    @SerializedName("modalSharePopup")
    public ShareModalPopupConfig modalSharePopup;
    @SerializedName("movieSharePopup")
    public ShareMediaPopupConfig movieSharePopup;
    @SerializedName("menuShareButton")
    public ShareMenuButtonConfig menuShareButton;
    @SerializedName("onLaunchSharePopup")
    public ShareLifecyclePopupConfig onLaunchSharePopup;
    @SerializedName("onReturnFocusSharePopup")
    public ShareLifecyclePopupConfig onReturnFocusSharePopup;
    @SerializedName("tvSharePopup")
    public ShareMediaPopupConfig tvSharePopup;

    public ShareConfig() {
        super();
    }
}
