/*
 * Base settings shared by every popup type: an enabled flag plus button, title, text and share
 * texts, each bound to a fixed JSON key.
 */
package se.ixdelio.model.share;

import com.google.gson.annotations.SerializedName;

public class SharePopupConfig {
    @SerializedName("button")
    public String button;
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("shareText")
    public String shareText;
    @SerializedName("text")
    public String text;
    @SerializedName("title")
    public String title;

    public SharePopupConfig() {
        super();
    }
}
